// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): a jar plug-in with its data folder, config and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private ClassLoader loader;
	private Logger logger;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the server right after construction. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.loader = loader;
		logger = new PluginLogger(description.getName());
	}

	public void onLoad() {}
	public void onEnable() {}
	public void onDisable() {}

	/** The executor of a command that was given none. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public final boolean isEnabled() { return enabled; }
	public final Server getServer() { return server; }
	public final PluginDescriptionFile getDescription() { return description; }
	public final String getName() { return description.getName(); }
	public final File getDataFolder() { return dataFolder; }
	public final Logger getLogger() { return logger; }
	public final ClassLoader getClassLoader() { return loader; }

	public PluginCommand getCommand(String name) {
		PluginCommand c = server.getPluginCommand(name);
		// When the plain name matches no command of this plug-in, Bukkit also tries the name
		// prefixed with the plug-in's lower-cased name and a colon, which this stub does not.
		return c != null && c.getPlugin() == this ? c : null;
	}

	/** A file of this plug-in's jar (or class path), or null. */
	public InputStream getResource(String path) {
		URL url = loader instanceof URLClassLoader u ? u.findResource(path) : loader.getResource(path);
		if (url == null) return null;
		try {
			URLConnection c = url.openConnection();
			c.setUseCaches(false);
			return c.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String path, boolean replace) {
		InputStream in = getResource(path);
		if (in == null) throw new IllegalArgumentException("No resource " + path + " in " + getName());
		File out = new File(dataFolder, path);
		try (in) {
			// An existing file is kept silently here, while Bukkit logs a warning that it was not
			// saved.
			if (out.exists() && !replace) return;
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.severe("Could not save " + out + ": " + e);
		}
	}

	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
	}

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	/** config.yml of the data folder, with the jar's config.yml as defaults. */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream in = getResource("config.yml");
		if (in == null) return;
		try (in) {
			YamlConfiguration defaults = new YamlConfiguration();
			defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			config.setDefaults(defaults);
		} catch (IOException e) {
			logger.severe("Could not read the default config.yml: " + e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}
}
