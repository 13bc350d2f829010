// Stand-in for HolographicDisplays' HologramsAPI: holograms kept per plug-in.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class HologramsAPI {
	static final Map<Plugin, List<Hologram>> HOLOGRAMS = new HashMap<>();

	/**
	 * Unlike HolographicDisplays, this stub does not refuse to create a hologram off the main
	 * thread.
	 */
	public static Hologram createHologram(Plugin plugin, Location location) {
		Hologram h = new Hologram(plugin, location);
		HOLOGRAMS.computeIfAbsent(plugin, p -> new ArrayList<>()).add(h);
		return h;
	}

	/** A copy, so a hologram can be deleted while looping over it. */
	public static Collection<Hologram> getHolograms(Plugin plugin) {
		return new ArrayList<>(HOLOGRAMS.getOrDefault(plugin, List.of()));
	}
}
