/*
 * Builds a fixed starter island without a schematic file. pasteSchematic walks a hard-coded
 * three-dimensional layout and hands each cell to buildBlock. buildBlock places a block by numeric
 * id or, for a negative marker, a tree, a chest filled from config by generateChestContent, or the
 * spawn point where the player is teleported. The plugin is held in a static field, so every
 * instance uses the plugin from the last constructor call.
 */
package pl.renvevel.managers;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class DefSchematicManager extends SchematicManager
{
    private static RenveVel plugin;
    public DefSchematicManager(RenveVel plug) {
        plugin = plug;
    }

    @Override
    public void pasteSchematic(World world, File file, Location origin) {}

    @Override
    public void pasteSchematic(Player player,final SimpleIsland island, String sName)
    {
        World world = plugin.getRenveVel();
        if (player == null || world == null) 
        {
            return;
        }
        
        // Indexed as levels[layer][row][column], where the layer adds to Y, the row to Z and the
        // column to X. Rows may be shorter than others and absent cells are skipped; 0 places
        // nothing, -1 a chest, -2 a tree and -3 the spawn. The marker layer comes last, so the
        // chest, tree and spawn stand on ground that is already built.
        int[][][] levels =
        {
          {
             {3, 3, 3, 3, 3, 3, 3},
             {3, 3, 3, 3, 3, 3, 3},
             {3, 3, 3, 3, 3, 3, 3},
             {3, 3, 3, 3, 3, 3, 3},
             {3, 3, 3, 3},
             {3, 3, 3, 3},
          },
          {
             {3, 3, 3, 3, 3, 3, 3},
             {3, 12, 12, 3, 3, 3, 3},
             {3, 12, 12, 3, 3, 3, 3},
             {3, 12, 12, 3, 3, 3, 3},
             {3, 12, 12, 3},
             {3, 3, 3, 3},
          },
          {
               {2, 2, 2, 2, 2, 2, 2},
               {2, 2, 2, 2, 2, 2, 2},
               {2, 2, 2, 2, 2, 2, 2},
               {2, 2, 2, 2, 2, 2, 2},
               {2, 2, 2, 2},
               {2, 2, 2, 2},
          },
          {
              {0},
              {0,-1,0,0,0,-2},
              {0},
              {0},
              {0,0,-3}
          }
        };
        
        
        // e.g. island X 2 with ISLE_SIZE 100 gives x=250; the layout grows in +X and +Z from the
        // cell centre
        int x = island.getX() * Config.ISLE_SIZE + Config.ISLE_SIZE / 2;
        int z = island.getZ() * Config.ISLE_SIZE + Config.ISLE_SIZE / 2;
        // Layer 0 sits one below ISLE_HEIGHT, so the marker layer lands at ISLE_HEIGHT + 2; e.g.
        // the spawn marker in row 4, column 2 ends up at (x+2, ISLE_HEIGHT+2, z+4), the chest at
        // (x+1, ISLE_HEIGHT+2, z+1) and the tree at (x+5, ISLE_HEIGHT+2, z+1).
        int y = Config.ISLE_HEIGHT - 1;
        
        plugin.debug("Paste at: " + x + ", " + z + ", " + y);
        
        for (int i = 0; i < levels.length; i++) 
        {
           int[][] layer = levels[i];
           for (int j = 0; j < layer.length; j++) 
           {
              int[] line = layer[j];
              for (int l = 0; l < line.length; l++) 
              {
                  buildBlock(x + l, y + i, z + j, line[l], world, player);
              }
           }
        }
        // This runs after the spawn marker has already teleported the player, so the inventory is
        // cleared once the player is on the island.
        plugin.clearInventory(player);
        plugin.debug("Island [" + island.getX() + "][" + island.getZ() + "] generated");
    }

    @SuppressWarnings("deprecation")
    private void buildBlock(int x, int y, int z, int blockId, World world, Player player) 
    {
         // Positive ids are set through the deprecated numeric setter; zero matches none of the
         // branches below, so the existing block stays as it is.
         if (blockId > 0) 
         {
             Block block = world.getBlockAt(x, y, z);
             block.setTypeId(blockId);
        } 
        else 
        {
            if (blockId == -2) 
            {
                world.generateTree(new Location(world, x, y, z), TreeType.TREE);
            } 
            else if (blockId == -1) 
            {
                Block block = world.getBlockAt(x, y, z);
                block.setType(Material.CHEST);
                generateChestContent(block, player);
            }
            else if (blockId == -3) 
            {
                Block block = world.getBlockAt(x, y, z);
                // This uses the island registered for the player, not the island passed to
                // pasteSchematic, so getPlayerIsland must already return the player's island when
                // the paste runs.
                plugin.getPlayerIsland(player).setLocation(block.getLocation());
                player.teleport(block.getLocation());
                if(Config.SET_HOME) {
                    player.performCommand("sethome");
                }
            }
        }
    }
    
    
    /**
     * Fills the chest from the config list normal-items, where each line is "MATERIAL COUNT" or
     * "MATERIAL COUNT DATA" separated by single spaces, e.g. "DIRT 16". The inventory is cleared
     * first so only the listed items remain; lines with another number of parts are skipped, and
     * unknown material names are only logged.
     */
    private void generateChestContent(Block block, Player player) 
    {
        List<String> item_list = plugin.getConfig().getStringList("normal-items");
        InventoryHolder holder = ((InventoryHolder) block.getState());
        if (holder != null) 
        {
           if ((item_list != null) && (!item_list.isEmpty())) 
           {
               plugin.debug("Inserting items");

               holder.getInventory().clear();

               for (String line : item_list) 
               {
                  String[] parts = line.split(" ");
                  if ((parts.length == 2) || (parts.length == 3)) 
                  {
                      // Material.getMaterial looks up the exact enum constant name, so names must
                      // be written as the Material constants are.
                      Material material = Material.getMaterial(parts[0]);
                      int count = Integer.valueOf(parts[1]);
                      if (material != null) 
                      {
                           ItemStack stack = null;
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
           } else {
                 plugin.debug("Item list empty!");
           }
        } else {
            plugin.debug("Holder null");
        }
    }
	
    /**
     * True only for a non-empty string in which every char passes Character.isDigit, which also
     * accepts non-ASCII digits; e.g. "42" gives true, while "4a" and "" give false.
     */
    public static boolean isDigit(String text) 
    {
        if ((text == null) || (text.isEmpty())) 
        {
            return false;
        }
        boolean result = true;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) 
        {
            if (!Character.isDigit(chars[i])) 
            {
               result = false;
               break;
            }
        }
        return result;
    }
	
	
}
