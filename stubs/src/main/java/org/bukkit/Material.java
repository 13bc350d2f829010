// Stand-in for the Bukkit API (org.bukkit.Material): block and item types with their old numeric ids.
package org.bukkit;

public enum Material {
	AIR(0, false), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6, false), BEDROCK(7),
	WATER(8, false), STATIONARY_WATER(9, false), LAVA(10, false), STATIONARY_LAVA(11, false), SAND(12), GRAVEL(13),
	GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18), SPONGE(19), GLASS(20), LAPIS_ORE(21), LAPIS_BLOCK(22),
	SANDSTONE(24), LONG_GRASS(31, false), DEAD_BUSH(32, false), WOOL(35), YELLOW_FLOWER(37, false), RED_ROSE(38, false),
	BROWN_MUSHROOM(39, false), RED_MUSHROOM(40, false), GOLD_BLOCK(41), IRON_BLOCK(42), DOUBLE_STEP(43), STEP(44),
	BRICK(45), TNT(46), BOOKSHELF(47), MOSSY_COBBLESTONE(48), OBSIDIAN(49), TORCH(50, false), WOOD_STAIRS(53), CHEST(54),
	DIAMOND_ORE(56), DIAMOND_BLOCK(57), WORKBENCH(58), CROPS(59, false), SOIL(60), FURNACE(61), SIGN_POST(63, false),
	LADDER(65, false), COBBLESTONE_STAIRS(67), WALL_SIGN(68, false), REDSTONE_ORE(73), SNOW(78, false), ICE(79),
	SNOW_BLOCK(80), CACTUS(81), CLAY(82), SUGAR_CANE_BLOCK(83, false), FENCE(85), PUMPKIN(86), NETHERRACK(87),
	SOUL_SAND(88), GLOWSTONE(89), MELON_BLOCK(103), PUMPKIN_STEM(104, false), MELON_STEM(105, false), VINE(106, false),
	MYCEL(110), WATER_LILY(111, false), ENDER_PORTAL_FRAME(120), ENDER_STONE(121), EMERALD_ORE(129), EMERALD_BLOCK(133),
	APPLE(260), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), STICK(280), STRING(287),
	SEEDS(295), WHEAT(296), BREAD(297), SIGN(323), BUCKET(325), WATER_BUCKET(326), LAVA_BUCKET(327), LEATHER(334),
	CLAY_BALL(337), SUGAR_CANE(338), EGG(344), INK_SACK(351), BONE(352), SUGAR(353), MELON(360), PUMPKIN_SEEDS(361),
	MELON_SEEDS(362), EMERALD(388);

	private static final Material[] BY_ID = new Material[400];
	private final int id;
	private final boolean solid;

	static {
		for (Material m : values()) BY_ID[m.id] = m;
	}

	Material(int id) { this(id, id < 256); }
	Material(int id, boolean solid) {
		this.id = id;
		this.solid = solid;
	}

	public int getId() { return id; }
	public boolean isBlock() { return id < 256; }
	public boolean isSolid() { return solid; }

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
