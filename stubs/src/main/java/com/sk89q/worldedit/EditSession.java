// Stand-in for WorldEdit's EditSession: writes blocks into a Bukkit world, counting changes up to a limit.
package com.sk89q.worldedit;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import org.bukkit.block.Block;

public class EditSession {
	private final BukkitWorld world;
	private final int maxBlocks;
	private int changed;

	public EditSession(BukkitWorld world, int maxBlocks) {
		this.world = world;
		this.maxBlocks = maxBlocks;
	}

	/** Sets the block at pt; returns whether it changed. */
	public boolean setBlock(Vector pt, int id, int data) throws MaxChangedBlocksException {
		Block b = world.getWorld().getBlockAt(pt.getBlockX(), pt.getBlockY(), pt.getBlockZ());
		if (b.getTypeId() == id && b.getData() == (byte) data) return false;
		// Here a limit of -1 throws on the first change; WorldEdit reads -1 as no limit.
		if (changed >= maxBlocks) throw new MaxChangedBlocksException(maxBlocks);
		b.setTypeIdAndData(id, (byte) data, false);
		changed++;
		return true;
	}
}
