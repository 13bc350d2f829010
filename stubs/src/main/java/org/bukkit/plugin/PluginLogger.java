// Stand-in for the Bukkit API (org.bukkit.plugin.PluginLogger): prints "[LEVEL] [Name] message" to the server output.
package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;

public class PluginLogger extends Logger {
	private final String prefix;

	/** A null name prints no name (the server's own log). */
	public PluginLogger(String name) {
		super(name, null);
		prefix = name == null ? "" : "[" + name + "] ";
	}

	@Override
	public void log(LogRecord r) {
		// This prints straight to the server, while Bukkit's logger passes records on to the
		// server's logger.
		if (isLoggable(r.getLevel())) Bukkit.getServer().print("[" + r.getLevel() + "] " + prefix + new SimpleFormatter().formatMessage(r));
	}
}
