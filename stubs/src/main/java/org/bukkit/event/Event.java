// Stand-in for the Bukkit API (org.bukkit.event.Event): something that happened, with its handler list.
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();
}
