// Stand-in for the Bukkit API (org.bukkit.material.Sign): the facing encoded in a sign's data value.
package org.bukkit.material;

import static org.bukkit.block.BlockFace.*;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Sign extends MaterialData {
	/** Sign-post data 0..15, clockwise from south in steps of 22.5 degrees. */
	private static final BlockFace[] POST = {SOUTH, SOUTH_SOUTH_WEST, SOUTH_WEST, WEST_SOUTH_WEST, WEST, WEST_NORTH_WEST,
		NORTH_WEST, NORTH_NORTH_WEST, NORTH, NORTH_NORTH_EAST, NORTH_EAST, EAST_NORTH_EAST, EAST, EAST_SOUTH_EAST, SOUTH_EAST,
		SOUTH_SOUTH_EAST};

	public Sign(int type, byte data) { super(type, data); }

	public BlockFace getFacing() {
		int d = getData();
		if (getItemType() != Material.WALL_SIGN) return POST[d & 15];
		return d == 3 ? SOUTH : d == 4 ? WEST : d == 5 ? EAST : NORTH;
	}
}
