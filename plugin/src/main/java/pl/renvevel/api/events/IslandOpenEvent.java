/*
 * Bukkit event carrying the owner name of an island that was opened, and whether it was opened in
 * offline mode; both accessors return one static handler list.
 */
package pl.renvevel.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when an island is opened, normally or in offline mode.
 */
public class IslandOpenEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final String owner;
	private final boolean offline;

	public IslandOpenEvent(String owner, boolean offline) {
		this.owner = owner;
		this.offline = offline;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isOffline() {
		return offline;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
