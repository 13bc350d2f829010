// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerChatEvent): a chat line; cancelled, nobody sees it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerChatEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final String message;
	private boolean cancelled;

	public PlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}
	/**
	 * The message is fixed here, while Bukkit lets listeners change it with setMessage.
	 */
	public String getMessage() { return message; }
	/** Name, then message. */
	public String getFormat() { return "<%1$s> %2$s"; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
