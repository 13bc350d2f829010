// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): the plug-ins by name, and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	public void addPlugin(Plugin p) { plugins.put(p.getName(), p); }
	public Plugin getPlugin(String name) { return plugins.get(name); }
	public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

	public boolean isPluginEnabled(String name) {
		Plugin p = plugins.get(name);
		return p != null && p.isEnabled();
	}

	/** Each public @EventHandler method taking one event joins that event class's handler list. */
	public void registerEvents(Listener listener, Plugin plugin) {
		// This stub scans only public methods and ignores the plugin argument, while Bukkit also
		// registers the listener's private handlers and refuses a disabled plug-in.
		for (Method m : listener.getClass().getMethods()) {
			EventHandler info = m.getAnnotation(EventHandler.class);
			if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
			m.setAccessible(true);
			handlerList(m.getParameterTypes()[0]).register(listener, m, info);
		}
	}

	/** The static getHandlerList() of the event class or its nearest superclass that declares one. */
	private static HandlerList handlerList(Class<?> c) {
		for (; c != Event.class; c = c.getSuperclass()) {
			try {
				Method g = c.getDeclaredMethod("getHandlerList");
				g.setAccessible(true);
				return (HandlerList) g.invoke(null);
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No static getHandlerList() for " + c);
	}

	public void callEvent(Event event) { event.getHandlers().call(event); }
}
