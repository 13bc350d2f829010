// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): a configuration read and written as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** Empty when the file is missing or unreadable (the latter is logged). */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration c = new YamlConfiguration();
		try {
			c.load(file);
		} catch (NoSuchFileException e) {
			// a new file
		} catch (IOException | RuntimeException e) {
			Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
		}
		return c;
	}

	/** Map keys become text: a key 1 is "1". */
	@Override
	public void loadFromString(String text) {
		map.clear();
		// Text whose top level is not a map leaves the configuration empty here, while Bukkit
		// throws InvalidConfigurationException.
		if (new Yaml().load(text) instanceof Map<?, ?> m) map.putAll(strings(m));
	}

	private static Map<String, Object> strings(Map<?, ?> m) {
		Map<String, Object> out = new LinkedHashMap<>();
		m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> x ? strings(x) : v));
		return out;
	}

	@Override
	public String saveToString() {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return map.isEmpty() ? "" : new Yaml(o).dump(map);
	}
}
