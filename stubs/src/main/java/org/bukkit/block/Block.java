// Stand-in for the Bukkit API (org.bukkit.block.Block): one position of an in-memory world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public int getTypeId() { return world.getRaw(x, y, z) >> 8; }
	/** Null for an id that has no Material here. */
	public Material getType() { return Material.getMaterial(getTypeId()); }
	public byte getData() { return (byte) world.getRaw(x, y, z); }
	public void setType(Material m) { setTypeId(m.getId()); }
	public boolean setTypeId(int id) { return setTypeIdAndData(id, (byte) 0, true); }
	public void setData(byte data) { world.setRaw(x, y, z, getTypeId(), data); }

	/**
	 * The physics flag is ignored and the result is always true, while Bukkit applies physics when
	 * asked and returns whether the block changed.
	 */
	public boolean setTypeIdAndData(int id, byte data, boolean physics) {
		world.setRaw(x, y, z, id, data);
		return true;
	}

	long key() { return World.key(x, y, z); }

	public BlockState getState() {
		Material m = getType();
		if (m == Material.SIGN_POST || m == Material.WALL_SIGN) return new Sign(this);
		return m == Material.CHEST ? new Chest(this) : new BlockState(this);
	}
}
