// Stand-in for the Bukkit API (org.bukkit.WorldCreator): names a world to get or create.
package org.bukkit;

public class WorldCreator {
	private final String name;

	public WorldCreator(String name) { this.name = name; }
	public String name() { return name; }
}
