// Stand-in for HolographicDisplays' Hologram: lines of text at a location.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class Hologram {
	private final Plugin plugin;
	private final Location location;
	private final List<String> lines = new ArrayList<>();

	Hologram(Plugin plugin, Location location) {
		this.plugin = plugin;
		this.location = location;
	}

	public void appendTextLine(String text) {
		lines.add(text);
	}

	/**
	 * Stores only a text marker with the material name, whereas HolographicDisplays shows a
	 * floating item and returns the new line.
	 */
	public void appendItemLine(ItemStack item) {
		lines.add("ITEM:" + item.getType().name());
	}

	public Location getLocation() {
		return location;
	}

	public void delete() {
		HologramsAPI.HOLOGRAMS.get(plugin).remove(this);
	}

	@Override
	public String toString() {
		return "hologram at " + location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ() + ": " + String.join(" | ", lines);
	}
}
