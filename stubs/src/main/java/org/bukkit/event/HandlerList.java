// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): one event class's listeners, called by priority.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.Bukkit;

public class HandlerList {
	private static final List<HandlerList> ALL = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	private record Handler(Listener listener, Method method, EventHandler info) {}

	public HandlerList() {
		synchronized (ALL) {
			ALL.add(this);
		}
	}

	/** Empties every list, for a new server in the same JVM. */
	public static void unregisterAll() {
		synchronized (ALL) {
			for (HandlerList h : ALL) h.handlers.clear();
		}
	}

	public synchronized void register(Listener listener, Method method, EventHandler info) {
		handlers.add(new Handler(listener, method, info));
		handlers.sort(Comparator.comparing(h -> h.info.priority()));
	}

	/** A listener's exception is printed and the next listener still runs. */
	public void call(Event event) {
		List<Handler> list;
		synchronized (this) {
			list = new ArrayList<>(handlers);
		}
		for (Handler h : list) {
			if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				Bukkit.getServer().print("Error: " + e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
