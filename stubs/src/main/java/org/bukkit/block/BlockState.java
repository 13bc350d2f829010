// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a copy of a block's type and data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class BlockState {
	protected final Block block;
	private final int type;
	private final byte data;

	BlockState(Block block) {
		this.block = block;
		type = block.getTypeId();
		data = block.getData();
	}
	public Block getBlock() { return block; }
	public Material getType() { return Material.getMaterial(type); }

	public MaterialData getData() {
		Material m = getType();
		// Only signs get a subclass here, while Bukkit gives other materials theirs too.
		return m == Material.SIGN_POST || m == Material.WALL_SIGN ? new org.bukkit.material.Sign(type, data) : new MaterialData(type, data);
	}

	/** Writes the data back; false when the block has become another type since. */
	public boolean update() {
		if (block.getTypeId() != type) return false;
		block.setData(data);
		return true;
	}
}
