// Stand-in for the Bukkit API (org.bukkit.Server): the in-memory server's worlds, players, plug-ins, commands and output.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Map<String, World> worlds = new LinkedHashMap<>();
	/** Every player seen, online or not, by lower-case name. */
	protected final Map<String, Player> players = new LinkedHashMap<>();
	protected final Map<String, PluginCommand> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Logger logger = new PluginLogger(null);
	/** What the current console line printed. */
	protected final List<String> output = new ArrayList<>();

	/** Prints each line to standard output without colour codes, and keeps it for the current console line. */
	public void print(String text) {
		for (String line : ChatColor.stripColor(text).split("\n")) {
			synchronized (output) {
				output.add(line);
			}
			System.out.println(line);
		}
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ConsoleCommandSender getConsoleSender() { return console; }
	public Logger getLogger() { return logger; }
	public World getWorld(String name) { return worlds.get(name.toLowerCase()); }

	/** The world of that name, made empty when there is none. */
	public World createWorld(WorldCreator creator) {
		return worlds.computeIfAbsent(creator.name().toLowerCase(), k -> new World(creator.name()));
	}

	public List<Player> getOnlinePlayers() {
		List<Player> list = new ArrayList<>();
		for (Player p : players.values()) if (p.isOnline()) list.add(p);
		return list;
	}

	public Player getPlayerExact(String name) {
		Player p = players.get(name.toLowerCase());
		return p != null && p.isOnline() ? p : null;
	}

	/** Online only: the exact name ignoring case, else the one online name that starts with it. */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) return found;
		for (Player p : getOnlinePlayers()) {
			if (!p.getName().toLowerCase().startsWith(name.toLowerCase())) continue;
			// When two online names start with the given text, this stub returns null, whereas
			// CraftBukkit returns the player with the shortest matching name.
			if (found != null) return null;
			found = p;
		}
		return found;
	}

	/** Always a record; a name never seen has not played before. */
	public OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name.toLowerCase(), k -> new Player(name));
	}

	public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

	/** Runs a command line (no slash); an unknown command, a false result (usage) and an exception are told. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String label = words[0].toLowerCase();
		PluginCommand c = commands.get(label);
		if (c == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!c.getExecutor().onCommand(sender, c, label, Arrays.copyOfRange(words, 1, words.length)) && !c.getUsage().isEmpty()) {
				sender.sendMessage(c.getUsage().replace("<command>", label));
			}
		} catch (Throwable e) {
			print("Error: " + e);
		}
		return true;
	}
}
