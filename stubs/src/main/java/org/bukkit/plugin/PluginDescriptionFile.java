// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, version, main;
	private final Map<String, Map<String, Object>> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yml = new Yaml().load(in);
		// A missing key becomes the string "null" in this stub, while Bukkit rejects a plugin.yml
		// that lacks name, version or main.
		name = String.valueOf(yml.get("name"));
		version = String.valueOf(yml.get("version"));
		main = String.valueOf(yml.get("main"));
		Object c = yml.get("commands");
		commands = c instanceof Map ? (Map<String, Map<String, Object>>) c : new LinkedHashMap<>();
	}

	/** A plug-in without a main class. */
	public PluginDescriptionFile(String name, String version) {
		this.name = name;
		this.version = version;
		main = null;
		commands = new LinkedHashMap<>();
	}
	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getMain() { return main; }
	public Map<String, Map<String, Object>> getCommands() { return commands; }
}
