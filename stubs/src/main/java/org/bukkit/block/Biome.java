// Stand-in for the Bukkit API (org.bukkit.block.Biome): biome names of the old API.
package org.bukkit.block;

public enum Biome {
	OCEAN, PLAINS, DESERT, EXTREME_HILLS, FOREST, TAIGA, SWAMPLAND, RIVER, HELL, SKY, FROZEN_OCEAN, ICE_PLAINS,
	MUSHROOM_ISLAND, BEACH, JUNGLE
}
