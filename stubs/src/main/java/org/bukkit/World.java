// Stand-in for the Bukkit API (org.bukkit.World): an in-memory world of blocks, states, biomes, entities and chunks.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
	private final String name;
	/** Non-air blocks only: id << 8 | data, keyed by key(x, y, z). */
	private final Map<Long, Integer> blocks = new HashMap<>();
	/** Chest inventories and sign lines, dropped when the block's type changes. */
	private final Map<Long, Object> states = new HashMap<>();
	private final Map<Long, Biome> biomes = new HashMap<>();
	private final Map<Long, Chunk> chunks = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private int spawnX, spawnY = 64, spawnZ;

	World(String name) { this.name = name; }

	public String getName() { return name; }

	public static long key(int x, int y, int z) {
		return ((long) x & 0x3FFFFFF) << 34 | ((long) z & 0x3FFFFFF) << 8 | y;
	}

	private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
	public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

	/** id << 8 | data of a block; AIR outside y 0..255. */
	public int getRaw(int x, int y, int z) {
		if (y < 0 || y > 255) return 0;
		Integer v = blocks.get(key(x, y, z));
		return v == null ? 0 : v;
	}

	public void setRaw(int x, int y, int z, int id, int data) {
		if (y < 0 || y > 255) return;
		long k = key(x, y, z);
		if (getRaw(x, y, z) >> 8 != id) states.remove(k);
		if (id == 0) blocks.remove(k);
		else blocks.put(k, id << 8 | data & 0xFF);
		getChunkAt(x >> 4, z >> 4);
	}

	public Map<Long, Object> blockStates() { return states; }

	public Location getSpawnLocation() { return new Location(this, spawnX, spawnY, spawnZ); }

	public boolean setSpawnLocation(int x, int y, int z) {
		spawnX = x;
		spawnY = y;
		spawnZ = z;
		return true;
	}

	/** Entities in loaded chunks, then the players in this world. */
	public List<Entity> getEntities() {
		List<Entity> list = new ArrayList<>();
		for (Entity e : entities) if (isChunkLoaded(e.getLocation().getBlockX() >> 4, e.getLocation().getBlockZ() >> 4)) list.add(e);
		list.addAll(getPlayers());
		return list;
	}

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<>();
		for (Player p : Bukkit.server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
		return list;
	}

	public Entity spawnEntity(Location l, EntityType type) {
		Entity e = new Entity(type, l);
		addEntity(e);
		return e;
	}

	public void addEntity(Entity e) {
		entities.add(e);
		getChunkAt(e.getLocation().getBlockX() >> 4, e.getLocation().getBlockZ() >> 4);
	}

	public void removeEntity(Entity e) { entities.remove(e); }

	public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }

	/** Loads the chunk when it is not. */
	public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(column(x, z), k -> new Chunk(this, x, z)); }

	boolean isChunkLoaded(int x, int z) { return chunks.containsKey(column(x, z)); }

	void unloadChunk(int x, int z) { chunks.remove(column(x, z)); }

	public Biome getBiome(int x, int z) { return biomes.getOrDefault(column(x, z), Biome.PLAINS); }

	public void setBiome(int x, int z, Biome biome) { biomes.put(column(x, z), biome); }

	/** A trunk of LOG with a crown of LEAVES around its top, grown into air only. */
	public boolean generateTree(Location l, TreeType type) {
		int x = l.getBlockX(), y = l.getBlockY(), z = l.getBlockZ(), h = type == TreeType.BIG_TREE ? 7 : 5;
		int wood = type == TreeType.REDWOOD ? 1 : type == TreeType.BIRCH ? 2 : 0;
		for (int dy = h - 3; dy <= h; dy++) {
			int r = dy < h - 1 ? 2 : 1;
			for (int dx = -r; dx <= r; dx++)
				for (int dz = -r; dz <= r; dz++)
					if (getRaw(x + dx, y + dy, z + dz) == 0) setRaw(x + dx, y + dy, z + dz, Material.LEAVES.getId(), wood);
		}
		for (int dy = 0; dy < h; dy++) setRaw(x, y + dy, z, Material.LOG.getId(), wood);
		// Always true here, with the tree placed wherever asked, while Bukkit's generateTree
		// returns false when the ground or the space there cannot take a tree.
		return true;
	}
}
