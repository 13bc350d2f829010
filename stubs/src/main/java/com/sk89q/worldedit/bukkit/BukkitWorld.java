// Stand-in for WorldEdit's BukkitWorld: wraps a Bukkit world for an edit session.
package com.sk89q.worldedit.bukkit;

import org.bukkit.World;

public class BukkitWorld {
	private final World world;

	public BukkitWorld(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
