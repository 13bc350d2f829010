/*
 * Stops liquid from flowing out of an island in the plugin's island world. The island is looked up
 * from the source block's cell, and the flow is cancelled when the source is inside that island
 * but the target is not.
 */
package pl.renvevel.listeners;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class LiquidListener implements Listener 
{
    private final RenveVel plugin;
    public LiquidListener(RenveVel plugin) {
        this.plugin = plugin;
    }
	
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockFromTo(BlockFromToEvent event)
    {
        final Block blockf = event.getBlock();
        final Block blockt = event.getToBlock();
	    if (blockf == null || blockt == null) {
                    return;
                }
        if (blockf.getWorld() == plugin.getRenveVel()) 
        {
            // The cell key comes from the source block only; e.g. x 250 and z 130 with ISLE_SIZE
            // 100 give "2-1".
            final String coordHash = (blockf.getX() / Config.ISLE_SIZE) + "-" + (blockf.getZ() / Config.ISLE_SIZE);
            SimpleIsland island = plugin.getIslandAt(coordHash);
            if (island != null) {
                if (plugin.isInsideIsland(blockf.getLocation(), island)) {
                    if (!plugin.isInsideIsland(blockt.getLocation(), island)) {
                        event.setCancelled(true);
                    }
                }
            } 
        }
    }



}
