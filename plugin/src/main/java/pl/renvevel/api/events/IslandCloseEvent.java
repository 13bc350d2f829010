/*
 * Bukkit event carrying the owner name of an island that was closed; Bukkit finds its listeners
 * through the single static handler list that both accessors return.
 */
package pl.renvevel.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when an opened island is closed.
 */
public class IslandCloseEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final String owner;

	public IslandCloseEvent(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
