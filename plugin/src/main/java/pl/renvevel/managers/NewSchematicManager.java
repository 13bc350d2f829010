/*
 * Builds an island from a WorldEdit schematic file and then prepares it for the player. The island
 * overload pastes <dataFolder>/schematics/<name>.schematic at the centre of the island cell
 * through the file overload. It then scans the whole cell column for spawn markers and chests and
 * builds the path way. Finally it either teleports the player to the marker spawn or, when no
 * marker was found, picks a standing spot on its own. The plugin is held in a static field that
 * the last constructor call sets for all instances.
 */
package pl.renvevel.managers;

import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.schematic.SchematicFormat;
import com.sk89q.worldedit.world.DataException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class NewSchematicManager extends SchematicManager
{
    private static RenveVel plugin;
    public NewSchematicManager(RenveVel plug) {
        plugin = plug;
    }
    
    /**
     * Any format WorldEdit recognises is loaded and pasted relative to origin. I/O, data and
     * block-limit errors are printed and the method returns normally, so the caller goes on to
     * scan whatever was placed.
     */
    @Override
    public void pasteSchematic(World world, File file, Location origin) {
        Vector v = new Vector(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ());
        @SuppressWarnings("deprecation")
        SchematicFormat schematic = SchematicFormat.getFormat(file);
        if (schematic == null) {
            plugin.getLogger().warning("Unknown schematic format: " + file.getName());
            return;
        }
        // Caps the number of block changes for this paste; going over it raises
        // MaxChangedBlocksException, which is caught below.
        EditSession es = new EditSession(new BukkitWorld(world), 999999999);
        try {
            CuboidClipboard cc = schematic.load(file);
            // The false argument means air blocks in the clipboard are pasted as well, replacing
            // what stood there.
            cc.paste(es, v, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DataException e) {
            e.printStackTrace();
        } catch (MaxChangedBlocksException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void pasteSchematic(Player player, SimpleIsland island, String sName) 
    {
        World world = plugin.getRenveVel();
        if (player == null || world == null) 
        {
            return;
        }
        boolean spawnBlock = false;

        // centre of the island cell at ISLE_HEIGHT - 1
        int x = (island.getX() * Config.ISLE_SIZE + Config.ISLE_SIZE / 2);
        int y = Config.ISLE_HEIGHT - 1;
        int z = (island.getZ() * Config.ISLE_SIZE + Config.ISLE_SIZE / 2);

        plugin.debug("Starting schematic '"+sName+"' paste");
        // sName is used as given, so it selects both the file and, further down, the config key
        // <sName>-items.
        File schemaFile = new File(plugin.getDataFolder() + "/schematics/"+sName+".schematic");
        plugin.debug("File: " + schemaFile.toString());
        Location loc = new Location(world, x, y, z);

        plugin.debug("Paste at: " + loc.toString());

        pasteSchematic(world, schemaFile, loc);

        // Cell bounds: with ISLE_SIZE 100 and island X 2, the scan covers x 200 to 299, while the
        // paste origin is x 250.
        int xx = (island.getX() * Config.ISLE_SIZE);
        int zz = (island.getZ() * Config.ISLE_SIZE);

        // The scan goes top-down from 256 to 1, so y 0 is never checked. Each marker found
        // overwrites the island location, so with several markers the last one visited, which is
        // at the lowest Y, becomes the spawn. Each marker also clears the inventory and, with
        // SET_HOME, teleports the player and runs sethome.
        for (int y_operate = 256; y_operate > 0; y_operate--) 
        {
            for (int x_operate = xx; x_operate < xx + Config.ISLE_SIZE; x_operate++) 
            {
                for (int z_operate = zz; z_operate < zz + Config.ISLE_SIZE; z_operate++) 
                {
                    Block block = world.getBlockAt(x_operate, y_operate, z_operate);
                    // An end portal frame is a spawn marker: the frame is removed and its own
                    // block position becomes the island location, with no centring or yaw.
                    if ((block != null) && (block.getTypeId() == Material.ENDER_PORTAL_FRAME.getId())) 
                    {
                        block.setType(Material.AIR);
                        island.setLocation(block.getLocation());
                        spawnBlock = true;
                        if(Config.SET_HOME) {
                            plugin.teleportPlayer(world, player, island.getLocation());
                            player.performCommand("sethome");
                        }
                        plugin.clearInventory(player);
                    } 
                    else if ((block != null) && (block.getType() == Material.SIGN_POST)) 
                    {
                        Sign sign = (Sign) block.getState();
                        org.bukkit.material.Sign data = (org.bukkit.material.Sign) sign.getData();
                        // A sign post counts as a marker only when its first line reads spawn in
                        // any case; other signs are left in place.
                        if (sign.getLine(0).equalsIgnoreCase("spawn")) 
                        {
                            Location l = block.getLocation();
                            // The spawn is centred on the block, e.g. block x 251, z 253 gives
                            // 251.5 and 253.5, and the yaw is derived from the direction the sign
                            // faces.
                            l.setX(l.getBlockX() + 0.5D);
                            l.setZ(l.getBlockZ() + 0.5D);
                            l.setYaw(plugin.yawFromFace(data.getFacing()));
                            block.setType(Material.AIR);
                            island.setLocation(l);
                            spawnBlock = true;
                            if(Config.SET_HOME) {
                                plugin.teleportPlayer(world, player, island.getLocation());
                                player.performCommand("sethome");
                            }
                            plugin.clearInventory(player);
                            plugin.debug("Loc: " + block.getLocation().toString());
                            plugin.debug("Sign Facing : " + data.getFacing());
                            plugin.debug("Sign Facing : " + plugin.yawFromFace(data.getFacing()));
                        }
                    }
                    // The setting is read for every block; when it is on, every chest in the cell
                    // is cleared and refilled from <sName>-items, so all chests get the same list.
                    if (plugin.getConfig().getBoolean("use-config-items", false)) 
                    {
                        if (block != null && block.getType() == Material.CHEST) 
                        {
                            plugin.debug("Chest found!");
                            List<String> item_list = plugin.getConfig().getStringList(sName+"-items");
                            InventoryHolder holder = ((InventoryHolder) block.getState());
                            if (holder != null) 
                            {
                                if ((item_list == null) || (item_list.isEmpty())) 
                                {
                                    plugin.debug("Item list empty!");
                                } 
                                else {
                                    plugin.debug("Inserting items");

                                    holder.getInventory().clear();
                                    
                                    for (String line : item_list) 
                                    {
                                        ItemStack stack = null;
                                        // Same line format as the starter island, "MATERIAL COUNT"
                                        // or "MATERIAL COUNT DATA"; lines with any other number of
                                        // parts are skipped.
                                        String[] parts = line.split(" ");
                                        if ((parts.length == 2) || (parts.length == 3)) 
                                        {
                                            Material material = Material.getMaterial(parts[0]);
                                            int count = Integer.valueOf(parts[1]);
                                            if (material != null) 
                                            {
                                                if (parts.length == 2) 
                                                {
                                                    stack = new ItemStack(material, count);
                                                }
                                                else if (parts.length == 3) 
                                                {
                                                    short data = Short.valueOf(parts[2]);
                                                    stack = new ItemStack(material, count, data);
                                                }
                                                if (stack != null) 
                                                {
                                                    holder.getInventory().addItem(stack);
                                                }
                                            } else {
                                                plugin.debug("Material null for " + parts[0]);
                                            }
                                        }
                                    }
                                }
                            } else {
                                plugin.debug("Holder null");
                            }
                        }
                    }
                }
            }
        }
        plugin.makePathWay(island);
        // With no marker, the player is warned and not teleported here; only the island location
        // is set below.
        if (!spawnBlock) 
        {
            plugin.showError(player, "-----------------------");
            plugin.showError(player, "WARNING! Schematic doesnt have spawn point.");
            plugin.showError(player, "-----------------------");
            plugin.getLogger().warning("WARNING! Schematic doesnt have spawn point. " + "(BlockId: " + Material.ENDER_PORTAL_FRAME.getId() + ")");

            // use the lowest solid block with two free blocks above as spawn
            search:
            for (int y_operate = 0; y_operate < 255; y_operate++) 
            {
                for (int x_operate = xx; x_operate < xx + Config.ISLE_SIZE; x_operate++) 
                {
                    for (int z_operate = zz; z_operate < zz + Config.ISLE_SIZE; z_operate++) 
                    {
                        Block b1 = world.getBlockAt(x_operate, y_operate, z_operate);
                        Block b2 = world.getBlockAt(x_operate, y_operate + 1, z_operate);
                        Block b3 = world.getBlockAt(x_operate, y_operate + 2, z_operate);
                        Material b1t = b1.getType();
                        // Lava and cactus are excluded as ground. The saved location is b2, the
                        // first free block above the ground, not the ground block itself. If no
                        // spot qualifies between y 0 and 254, the island location keeps whatever
                        // value it had.
                        if ((b1t != Material.AIR) && (b1t != Material.LAVA) && (b1t != Material.STATIONARY_LAVA) && (b1t != Material.CACTUS)) 
                        {
                            if ((b2.getType() == Material.AIR) && (b3.getType() == Material.AIR)) 
                            {
                                island.setLocation(b2.getLocation());
                                break search;
                            }
                        }
                    }
                }
            }
        } 
        else 
        {
            // This teleport runs whenever a marker was found, even if SET_HOME already teleported
            // the player during the scan.
            plugin.teleportPlayer(plugin.getRenveVel(), player, island.getLocation());
        }
        plugin.debug("Finished schematic paste");
    }

}
