// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): nested values by dotted path, with defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
	protected final Map<String, Object> map;
	/** The defaults' section at the same path, or null. */
	protected ConfigurationSection defaults;

	protected ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
		this.map = map;
		this.defaults = defaults;
	}

	private Object raw(String path) {
		String[] keys = path.split("\\.");
		Map<String, Object> m = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(m.get(keys[i]) instanceof Map)) return null;
			m = (Map<String, Object>) m.get(keys[i]);
		}
		return m.get(keys[keys.length - 1]);
	}

	/** A nested map comes back as a section; an absent value from the defaults, else def. */
	public Object get(String path, Object def) {
		Object v = raw(path);
		if (v instanceof Map) return new ConfigurationSection((Map<String, Object>) v, defaults == null ? null : defaults.getConfigurationSection(path));
		// The defaults are consulted before def here, while Bukkit's get(path, def) returns def
		// and uses the defaults only when called without one.
		if (v == null && defaults != null) v = defaults.get(path);
		return v == null ? def : v;
	}

	public Object get(String path) { return get(path, null); }

	/** Creates the sections on the way; null removes the value. */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> m = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(m.get(keys[i]) instanceof Map)) {
				if (value == null) return;
				m.put(keys[i], new LinkedHashMap<String, Object>());
			}
			m = (Map<String, Object>) m.get(keys[i]);
		}
		if (value == null) m.remove(keys[keys.length - 1]);
		else m.put(keys[keys.length - 1], value instanceof ConfigurationSection s ? s.map : value);
	}

	public boolean contains(String path) { return get(path) != null; }
	public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

	public String getString(String path) { return getString(path, null); }
	public String getString(String path, String def) {
		Object v = get(path, def);
		return v == null ? null : v.toString();
	}

	public int getInt(String path) { return getInt(path, 0); }
	public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
	public double getDouble(String path) { return getDouble(path, 0); }
	public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
	public boolean getBoolean(String path) { return getBoolean(path, false); }
	public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
	public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

	/** Each element as text; empty when absent. */
	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<>();
		List<?> l = getList(path);
		// Any non-null element becomes text here, while Bukkit keeps only strings and primitive
		// wrappers and skips maps and the like.
		if (l != null) for (Object o : l) if (o != null) out.add(o.toString());
		return out;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		keys(map, "", deep, keys);
		return keys;
	}

	private static void keys(Map<String, Object> m, String prefix, boolean deep, Set<String> out) {
		m.forEach((k, v) -> {
			out.add(prefix + k);
			if (deep && v instanceof Map) keys((Map<String, Object>) v, prefix + k + ".", true, out);
		});
	}
}
