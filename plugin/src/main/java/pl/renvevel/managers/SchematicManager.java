/*
 * Abstract island builder: one overload pastes a schematic file into a world at an origin, and the
 * other builds a player's island from a schematic name.
 */
package pl.renvevel.managers;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import pl.renvevel.entity.SimpleIsland;

/**
 * builds a new island; RenveVel picks one of the three managers at start
 */
public abstract class SchematicManager
{
    public abstract void pasteSchematic(World world, File file, Location origin);

    /**
     * pastes the island, sets its home and takes the owner there
     */
    public abstract void pasteSchematic(Player player, SimpleIsland island, String sName);
}
