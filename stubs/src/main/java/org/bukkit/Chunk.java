// Stand-in for the Bukkit API (org.bukkit.Chunk): a 16x16 column of a world, loaded or not.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {
	private final World world;
	private final int x, z;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}
	public int getX() { return x; }
	public int getZ() { return z; }
	public World getWorld() { return world; }
	public boolean isLoaded() { return world.isChunkLoaded(x, z); }

	public Entity[] getEntities() {
		return world.getEntities().stream().filter(this::holds).toArray(Entity[]::new);
	}

	/** Only a chunk with no player in it unloads. */
	public boolean unload() {
		if (!isLoaded() || world.getPlayers().stream().anyMatch(this::holds)) return false;
		world.unloadChunk(x, z);
		return true;
	}

	private boolean holds(Entity e) {
		return e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z;
	}
}
