/*
 * Keeps players out of island cells they may not enter in the plugin's island world. Both the move
 * and the teleport handler pass the destination to checkCoords, which finds the island by the same
 * "X-Z" cell key. When entry is refused, the event is cancelled, a localized error is shown and
 * the player is sent to spawn.
 */
package pl.renvevel.listeners;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class MoveProtectionListener implements Listener 
{
    private final RenveVel plugin;
    public MoveProtectionListener(RenveVel plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) 
    {
        // The check is done by hand because the annotation does not set ignoreCancelled; without
        // it, a move cancelled earlier would still trigger the error and the spawn teleport.
        if (event.isCancelled()) {
            return;
        }

        Player player = event.getPlayer();

        // Only the destination is checked, so a player standing in a forbidden cell can still move
        // into an allowed one.
        if (!checkCoords(player, event.getTo().getWorld(), event.getTo().getBlockX(), event.getTo().getBlockZ())) 
        {
            event.setCancelled(true);
            plugin.showError(player, plugin.getLoc("info-lock-move"));
            plugin.teleToSpawn(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) 
    {
        if (event.isCancelled()) {
            return;
        }

        Player player = event.getPlayer();

        if (!checkCoords(player, event.getTo().getWorld(), event.getTo().getBlockX(), event.getTo().getBlockZ())) 
        {
            event.setCancelled(true);
            plugin.showError(player, plugin.getLoc("info-lock-move"));
            plugin.teleToSpawn(player);
        }
    }

    /**
     * returns false when the player may not stand in that cell; other worlds, ops, holders of
     * renvevel.bypass.lock and cells without an island are always allowed
     */
    private boolean checkCoords(Player player, World world, int blockX, int blockZ) 
    {
        if (world != plugin.getRenveVel()) {
            return true;
        }

        if (player.isOp()) {
            return true;
        }

        if (player.hasPermission("renvevel.bypass.lock")) {
            return true;
        }

        // The name is lower-cased for isMember and isPlayerBlocked, while the owner name is
        // compared ignoring case.
        String plName = player.getName().toLowerCase();
        String coordHash = (blockX / Config.ISLE_SIZE) + "-" + (blockZ / Config.ISLE_SIZE);

        SimpleIsland island = plugin.getCoordList().get(coordHash);

        if (island != null) 
        {
            // A locked island admits only its owner and members, and the block list is consulted
            // only on unlocked islands.
            if (island.isLocked()) 
            {
                if (island.getOwner().equalsIgnoreCase(plName) || island.isMember(plName)) {
                    // owner or member may enter a locked island
                } 
                else {
                    return false;
                }
            }
            else 
            {
                if (island.isPlayerBlocked(plName)) {
                    return false;
                }
            }
        }

        return true;
    }
}
