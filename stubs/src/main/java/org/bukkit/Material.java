// Stand-in for the Bukkit API (org.bukkit.Material): block and item types with their old numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6), BEDROCK(7),
	WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13),
	GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18), SPONGE(19), GLASS(20), LAPIS_ORE(21), LAPIS_BLOCK(22),
	SANDSTONE(24), LONG_GRASS(31), DEAD_BUSH(32), WOOL(35), YELLOW_FLOWER(37), RED_ROSE(38),
	BROWN_MUSHROOM(39), RED_MUSHROOM(40), GOLD_BLOCK(41), IRON_BLOCK(42), DOUBLE_STEP(43), STEP(44),
	BRICK(45), TNT(46), BOOKSHELF(47), MOSSY_COBBLESTONE(48), OBSIDIAN(49), TORCH(50), WOOD_STAIRS(53), CHEST(54),
	DIAMOND_ORE(56), DIAMOND_BLOCK(57), WORKBENCH(58), CROPS(59), SOIL(60), FURNACE(61), SIGN_POST(63),
	LADDER(65), COBBLESTONE_STAIRS(67), WALL_SIGN(68), REDSTONE_ORE(73), SNOW(78), ICE(79),
	SNOW_BLOCK(80), CACTUS(81), CLAY(82), SUGAR_CANE_BLOCK(83), FENCE(85), PUMPKIN(86), NETHERRACK(87),
	SOUL_SAND(88), GLOWSTONE(89), MELON_BLOCK(103), PUMPKIN_STEM(104), MELON_STEM(105), VINE(106),
	MYCEL(110), WATER_LILY(111), ENDER_PORTAL_FRAME(120), ENDER_STONE(121), EMERALD_ORE(129), EMERALD_BLOCK(133),
	APPLE(260), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), STICK(280), STRING(287),
	SEEDS(295), WHEAT(296), BREAD(297), SIGN(323), BUCKET(325), WATER_BUCKET(326), LAVA_BUCKET(327), LEATHER(334),
	CLAY_BALL(337), SUGAR_CANE(338), EGG(344), INK_SACK(351), BONE(352), SUGAR(353), MELON(360), PUMPKIN_SEEDS(361),
	MELON_SEEDS(362), EMERALD(388);

	private static final Material[] BY_ID = new Material[400];
	private final int id;

	static {
		for (Material m : values()) BY_ID[m.id] = m;
	}

	Material(int id) { this.id = id; }

	public int getId() { return id; }

	public static Material getMaterial(int id) { return id >= 0 && id < BY_ID.length ? BY_ID[id] : null; }

	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}

	public static Material matchMaterial(String name) {
		return name.matches("\\d+") ? getMaterial(Integer.parseInt(name)) : getMaterial(name.toUpperCase());
	}
}
