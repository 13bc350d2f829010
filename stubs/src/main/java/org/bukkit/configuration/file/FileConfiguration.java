// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	protected FileConfiguration() { super(new LinkedHashMap<>(), null); }

	/**
	 * Accepts null here, unlike Bukkit, which rejects null defaults.
	 */
	public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

	public abstract String saveToString();
	public abstract void loadFromString(String text);

	public void load(File file) throws IOException { loadFromString(Files.readString(file.toPath())); }

	public void save(File file) throws IOException {
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString());
	}
}
