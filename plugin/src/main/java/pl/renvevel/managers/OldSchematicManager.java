/*
 * Pastes a schematic through WorldEdit's CuboidClipboard API, then prepares the pasted island for
 * a player. The island-level paste turns the island's grid coordinates into a world position and
 * builds the file path from the schematic name. It then hands both to the world-level paste.
 * Afterwards it scans the island's square footprint from the top down to handle spawn markers and,
 * if enabled, to fill chests from config lists. It then builds the pathway and, when no marker was
 * found, searches from the bottom up for a standable spot to record as the island location.
 */
package pl.renvevel.managers;

import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.data.DataException;
import com.sk89q.worldedit.schematic.SchematicFormat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class OldSchematicManager extends SchematicManager {

    /**
     * Static, so all instances share the plugin passed to the most recently constructed manager;
     * it stays null until a constructor has run.
     */
    private static RenveVel plugin = null;

    public OldSchematicManager(RenveVel plug){
        plugin = plug;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void pasteSchematic(World world, File file, Location origin){
        // The paste origin uses the location's block coordinates, dropping any fractional part.
        Vector v = new Vector(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ());
        // The format is detected from the file itself; a null result means it is unrecognised, so
        // the method logs it and pastes nothing.
        SchematicFormat schematic = SchematicFormat.getFormat(file);
        if(schematic == null){
            plugin.getLogger().warning("Unknown schematic format: " + file.getName());
            return;
        }
        // The second argument caps how many blocks the session may change; a larger paste throws
        // MaxChangedBlocksException.
        EditSession es = new EditSession(new BukkitWorld(world), 999999999);
        // Load and paste failures are only printed, so a caller cannot tell that the paste failed
        // and goes on as if it had worked.
        try{
            CuboidClipboard cc = schematic.load(file);
            cc.paste(es, v, false);
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(DataException e){
            e.printStackTrace();
        }
        catch(MaxChangedBlocksException e){
            e.printStackTrace();
        }
    }

    @Override
    public void pasteSchematic(Player player, SimpleIsland island, String sName){
        World world = plugin.getRenveVel();
        // Without a player or world nothing is pasted or scanned.
        if(player == null || world == null)
            return;
        // The paste centres on the island cell; with ISLE_SIZE 100 and island x 2, x = 200 + 50 =
        // 250, and y is one below ISLE_HEIGHT.
        int x = (island.getX() * Config.ISLE_SIZE) + (Config.ISLE_SIZE / 2);
        int y = Config.ISLE_HEIGHT - 1;
        int z = (island.getZ() * Config.ISLE_SIZE) + (Config.ISLE_SIZE / 2);
        plugin.debug("Starting schematic '" + sName + "' paste");
        // For sName "default" this resolves to <data folder>/schematics/default.schematic.
        File schemaFile = new File(plugin.getDataFolder() + "/schematics/" + sName + ".schematic");
        plugin.debug("File: " + schemaFile.toString());
        Location loc = new Location(world, x, y, z);
        plugin.debug("Paste at: " + loc.toString());
        pasteSchematic(world, schemaFile, loc);
        //loop trough island range, to find spawn block
        int xx = island.getX() * Config.ISLE_SIZE;
        int zz = island.getZ() * Config.ISLE_SIZE;
        //set when a spawn point block was found
        boolean spawnBlock = false;
        // Y runs from 256 down to 1, and each layer covers every x and z in the island's square,
        // starting at the cell's corner (xx, zz).
        for(int y_operate = 256; y_operate > 0; y_operate--){
            for(int x_operate = xx;x_operate<(xx + Config.ISLE_SIZE);x_operate++){
                for(int z_operate = zz;z_operate<(zz + Config.ISLE_SIZE);z_operate++){
                    Block block = world.getBlockAt(x_operate, y_operate, z_operate);
                    if(block != null){
                        //if we found block
                        if(block.getTypeId() == Material.ENDER_PORTAL_FRAME.getId()){
                            //remove the spawn marker block
                            block.setType(Material.AIR);
                            //teleport player to the spawn point
                            player.teleport(block.getLocation());
                            //set player island location for later user
                            island.setLocation(block.getLocation());
                            // Each marker found teleports the player and overwrites the island
                            // location, so with several markers the last one scanned wins.
                            spawnBlock = true;
                            if(Config.SET_HOME)
                                player.performCommand("sethome");
                            // The inventory is cleared again for every marker found.
                            plugin.clearInventory(player);
                        }
                        // Chest filling runs only when use-config-items is true, and it checks
                        // every chest in the scanned area.
                        if(plugin.getConfig().getBoolean("use-config-items", false))
                        if(block != null)
                        if(block.getType() == Material.CHEST){
                            plugin.debug("Chest found!");
                            // Items come from the config list named after the schematic, e.g.
                            // "default-items".
                            List<String> item_list = plugin.getConfig().getStringList(sName+"-items");
                            InventoryHolder holder = (InventoryHolder)block.getState();
                            if(holder == null){
                                plugin.debug("Holder null");
                                // continue moves on to the next block, leaving this chest
                                // untouched.
                                continue;
                            }
                            if(item_list == null || item_list.isEmpty()){
                                plugin.debug("Item list empty!");
                                continue;
                            }
                            plugin.debug("Inserting items");
                            // Clearing first means the configured list replaces whatever the
                            // schematic stored in the chest.
                            holder.getInventory().clear();
                            for(String line : item_list){
                                // An entry such as "DIRT 5 2" gives 5 DIRT with durability 2;
                                // unknown material names or entries with other part counts are
                                // skipped, while a non-numeric amount or durability throws
                                // NumberFormatException out of the method.
                                String[] parts = line.split(" ");
                                //entry: material amount [durability]
                                if(parts.length == 2 || parts.length == 3){
                                    Material material = Material.getMaterial(parts[0]);
                                    if(material != null){
                                        ItemStack stack = new ItemStack(material);
                                        if(stack != null){
                                            stack.setAmount(Integer.valueOf(parts[1]));
                                            if(parts.length == 3){
                                                stack.setDurability(Short.valueOf(parts[2]));
                                            }
                                            holder.getInventory().addItem(stack);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The pathway is built whether or not a spawn marker was found.
        plugin.makePathWay(island);
        if(!spawnBlock){
            plugin.showError(player, "-----------------------");
            plugin.showError(player, "WARNING! Schematic doesnt have spawn point.");
            plugin.showError(player, "-----------------------");
            plugin.getLogger().warning("WARNING! Schematic doesnt have spawn point. (BlockId: " + Material.ENDER_PORTAL_FRAME.getId() + ")");
            //ok, so spawn point is not defined, lets search for a place to spawn
            //and set this as spawn point
            Block b1 = null;
            Block b2 = null;
            Block b3 = null;
            Material b1t = null;
            search:
            for(int y_operate = 0; y_operate < 255; y_operate++){
                for(int x_operate = xx;x_operate<(xx + Config.ISLE_SIZE);x_operate++){
                    for(int z_operate = zz;z_operate<(zz + Config.ISLE_SIZE);z_operate++){
                        b1 = world.getBlockAt(x_operate, y_operate, z_operate);
                        b2 = world.getBlockAt(x_operate, y_operate + 1, z_operate);
                        b3 = world.getBlockAt(x_operate, y_operate + 2, z_operate);
                        b1t = b1.getType();
                        if(b1t != Material.AIR &&
                        b1t != Material.STATIONARY_LAVA &&
                        b1t != Material.LAVA &&
                        b1t != Material.CACTUS &&
                        b2.getType() == Material.AIR &&
                        b3.getType() == Material.AIR){
                            // The stored spot is the block above the ground, where the feet go;
                            // the player is not teleported here, and if nothing matches, the
                            // island location is left as it was.
                            island.setLocation(b2.getLocation());
                            break search;
                        }
                    }
                }
            }
        }
        // This is logged even when the paste itself failed.
        plugin.debug("Finished schematic paste");
    }
}
