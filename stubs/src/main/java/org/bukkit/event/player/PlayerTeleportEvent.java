// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent): a player being teleported.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Keeps no TeleportCause, unlike Bukkit's event, which reports one.
 */
public class PlayerTeleportEvent extends PlayerMoveEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerTeleportEvent(Player player, Location from, Location to) { super(player, from, to); }
	@Override
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
