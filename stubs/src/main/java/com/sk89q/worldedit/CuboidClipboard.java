// Stand-in for WorldEdit's CuboidClipboard: a box of block ids and data, pasted relative to an offset.
package com.sk89q.worldedit;

public class CuboidClipboard {
	private final int width, height, length;
	/**
	 * These arrays hold only ids and data, with no tile-entity data such as sign text, unlike
	 * WorldEdit's clipboard.
	 */
	private final byte[] blocks, data;
	private final Vector offset;

	/** blocks and data are indexed (y * length + z) * width + x. */
	public CuboidClipboard(int width, int height, int length, byte[] blocks, byte[] data, Vector offset) {
		this.width = width;
		this.height = height;
		this.length = length;
		this.blocks = blocks;
		this.data = data;
		this.offset = offset;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getLength() {
		return length;
	}

	/** Writes every block at origin + offset + (x, y, z); with noAir, air is skipped. */
	public void paste(EditSession session, Vector origin, boolean noAir) throws MaxChangedBlocksException {
		int bx = origin.getBlockX() + offset.getBlockX(), by = origin.getBlockY() + offset.getBlockY(), bz = origin.getBlockZ() + offset.getBlockZ();
		for (int y = 0; y < height; y++)
			for (int z = 0; z < length; z++)
				for (int x = 0; x < width; x++) {
					int i = (y * length + z) * width + x, id = blocks[i] & 0xFF;
					if (noAir && id == 0) continue;
					session.setBlock(new Vector(bx + x, by + y, bz + z), id, data[i] & 0xF);
				}
	}
}
