/*
 * Runs the island plugin: it keeps every island in memory under several keys (owner name, grid
 * hash, owner UUID, helper name), saves those maps and the free, to-break, create-limit and
 * challenge lists as serialized dat files, and does the block work in the island world. onEnable
 * must finish (config, language, world, dat files, schematic manager, listeners, holograms, points
 * table) before LOADED turns true; commands and listeners then call in. Islands sit on a grid of
 * ISLE_SIZE cells keyed "x-z". Creating takes a hash off the free list, deleting puts it on the
 * to-break list, and breaking the cell puts it back on the free list. Points are counted from the
 * cell's blocks and kept in a MySQL table, which is read back for the rank.
 */
package pl.renvevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import pl.renvevel.commands.Challenges;
import pl.renvevel.commands.IslandDev;
import pl.renvevel.entity.MyLocation;
import pl.renvevel.entity.SimpleIsland;
import pl.renvevel.listeners.ChatListener;
import pl.renvevel.listeners.LiquidListener;
import pl.renvevel.listeners.MoveProtectionListener;
import pl.renvevel.listeners.UUIDListener;
import pl.renvevel.managers.DefSchematicManager;
import pl.renvevel.managers.NewSchematicManager;
import pl.renvevel.managers.OldSchematicManager;
import pl.renvevel.managers.SchematicManager;
import pl.renvevel.placeholders.MVDW;

/**
 * The plugin itself: island maps and lists, their dat files, the messages, and the world work
 * that the commands and listeners call. Player names are lowercased wherever they are keys.
 */
public class RenveVel extends JavaPlugin {

	public enum OpenState { CLOSED, OPENED, OPENED_OFFLINE }

	/**
	 * The occasions on which an inventory may be cleared, one per INV_CLEAR_* / END_CLEAR_* pair.
	 */
	public enum ICA { CREATE, DELETE, REMOVE }

	private static RenveVel instance = null;
	public static boolean LOADED = false;
	/**
	 * Static flags shared with the commands; purgeInProgress and breakPurge are set and cleared by
	 * the purge task below.
	 */
	public static boolean REGEN_IN_PROGRESS = false;
	public static boolean purgeInProgress = false;
	public static boolean breakPurge = false;

	/**
	 * Owner name (lowercased) to island; this is the map saved to islands.dat, and coordList and
	 * uuidList are rebuilt from it on load.
	 */
	private HashMap<String, SimpleIsland> isleList = new HashMap<String, SimpleIsland>();
	/**
	 * Grid hash "x-z" to the same island objects as isleList, so a change made through one map is
	 * seen through the other.
	 */
	private HashMap<String, SimpleIsland> coordList = new HashMap<String, SimpleIsland>();
	private HashMap<UUID, SimpleIsland> uuidList = new HashMap<UUID, SimpleIsland>();
	/**
	 * Helper name (lowercased) to the island helped; saved as name to hash so that, on load, it
	 * points back at the objects in coordList.
	 */
	private HashMap<String, SimpleIsland> helpingList = new HashMap<String, SimpleIsland>();
	/**
	 * Grid hashes ready for a new island; onCreate removes from it and breakIslandNow adds back to
	 * it.
	 */
	private List<String> freeList = new LinkedList<String>();
	/**
	 * Hashes of deleted islands whose blocks are still in the world; a hash stays here until
	 * breakIslandNow clears the cell.
	 */
	private List<String> toBreakList = new ArrayList<String>();
	private List<String> visitList = new ArrayList<String>();
	/**
	 * Per lowercased name, how many islands that player has created; onCreate adds one each time
	 * and resetCreateLimit drops the entry, so it reads 0 again.
	 */
	private HashMap<String, Integer> createLimits = new HashMap<String, Integer>();
	private HashMap<String, Set<Integer>> challengesDone = new HashMap<String, Set<Integer>>();
	/**
	 * Rank from the last successful readPoints, highest first; replaced as a whole map, never
	 * edited in place.
	 */
	private Map<String, Integer> points = new LinkedHashMap<String, Integer>();
	private long rankLastUpdate = 0;
	private boolean spawnDebug = false;
	private YamlConfiguration messages = new YamlConfiguration();
	private SchematicManager schematicManager;
	/**
	 * Reported by showErrorMessage; it keeps this text until onEnable either finishes or stores
	 * the exception that stopped it.
	 */
	private String startError = "the plugin is still starting";

	public static RenveVel getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Set first, so the executors and listeners built below can already reach the plugin
		// through getInstance.
		instance = this;
		try {
			getCommand("islandev").setExecutor(new IslandDev(this));
			getCommand("challenges").setExecutor(new Challenges(this));
			saveDefaultConfig();
			// Defaults must be in Config before LANGUAGE, WORLD_ISLE and the rest are read below.
			Config.setupDefaults();
			if (!new File(getDataFolder(), "lang/" + Config.LANGUAGE + ".yml").exists()) {
				saveResource("lang/" + Config.LANGUAGE + ".yml", false);
			}
			loadMessages();
			if (!new File(getDataFolder(), "schematics/default.schematic").exists()) {
				saveResource("schematics/default.schematic", false);
			}
			// The island world is created when the server has not loaded it, so getRenveVel
			// returns a world for the block work later.
			if (getRenveVel() == null) {
				Bukkit.createWorld(new WorldCreator(Config.WORLD_ISLE));
			}
			loadDatFiles();

			Plugin we = getServer().getPluginManager().getPlugin("WorldEdit");
			// Without WorldEdit, or with it switched off, the built-in manager pastes; a WorldEdit
			// version starting "5." gets the old manager and any other version the new one.
			if (!Config.WORLDEDIT || we == null) {
				schematicManager = new DefSchematicManager(this);
			} else if (we.getDescription().getVersion().startsWith("5.")) {
				schematicManager = new OldSchematicManager(this);
			} else {
				schematicManager = new NewSchematicManager(this);
			}

			getServer().getPluginManager().registerEvents(new ChatListener(this), this);
			getServer().getPluginManager().registerEvents(new LiquidListener(this), this);
			getServer().getPluginManager().registerEvents(new MoveProtectionListener(this), this);
			getServer().getPluginManager().registerEvents(new UUIDListener(this), this);

			new MVDW(this);
			MVDW.init();
			// Holograms are made only after the dat files are loaded and MVDW is set up, since
			// each island in isleList gets one.
			for (SimpleIsland island : isleList.values()) {
				HoloSpawn.makeHolo(this, island);
			}
			createPointsTable();
			LOADED = true;
		} catch (Exception e) {
			startError = e.toString();
			getLogger().severe("Start failed: " + startError);
		}
	}

	@Override
	public void onDisable() {
		// Saving only after a full start keeps a start that failed part way from writing its
		// partly filled maps over the dat files.
		if (LOADED) {
			saveDatFiles();
		}
		LOADED = false;
	}

	public boolean isLoaded() {
		return LOADED;
	}

	// ---- messages ----

	public void loadMessages() {
		messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang/" + Config.LANGUAGE + ".yml"));
	}

	/**
	 * The text for key from the language file with & colour codes translated; the key itself when
	 * the file does not hold it.
	 */
	public String getLoc(String key) {
		String text = messages.getString(key);
		// A missing key comes back as the key itself, so a gap in the language file shows up as
		// text instead of as null.
		return text == null ? key : ChatColor.translateAlternateColorCodes('&', text);
	}

	/**
	 * Returns true so a command executor can return the call directly as its onCommand result.
	 */
	public boolean showError(CommandSender sender, String message) {
		sender.sendMessage(ChatColor.RED + message);
		return true;
	}

	public boolean showMessage(CommandSender sender, String message) {
		sender.sendMessage(ChatColor.GREEN + message);
		return true;
	}

	public boolean showOpMessage(CommandSender sender, String message) {
		sender.sendMessage(ChatColor.GOLD + message);
		return true;
	}

	public boolean showErrorMessage(CommandSender sender) {
		return showError(sender, "Reason: " + startError);
	}

	public void debug(String message) {
		if (Config.DEBUG) getLogger().info("[Debug] " + message);
	}

	public void debug_deleter(String message) {
		if (Config.DELDEBUG) getLogger().info("[Deleter] " + message);
	}

	/**
	 * Delegates to the built-in schematic manager's static check.
	 */
	public boolean isDigit(String text) {
		return DefSchematicManager.isDigit(text);
	}

	// ---- islands and lists ----

	public HashMap<String, SimpleIsland> getIsleList() { return isleList; }
	public HashMap<String, SimpleIsland> getCoordList() { return coordList; }
	public HashMap<UUID, SimpleIsland> getUUIDList() { return uuidList; }
	public List<String> getFreeList() { return freeList; }
	public List<String> getVisitList() { return visitList; }

	public SimpleIsland getPlayerIsland(String name) { return isleList.get(name.toLowerCase()); }
	public SimpleIsland getPlayerIsland(Player player) { return getPlayerIsland(player.getName()); }
	public boolean haveIsland(String name) { return getPlayerIsland(name) != null; }
	public boolean haveIsland(Player player) { return haveIsland(player.getName()); }
	public SimpleIsland getHelpingIsland(String name) { return helpingList.get(name.toLowerCase()); }
	public SimpleIsland getHelpingIsland(Player player) { return getHelpingIsland(player.getName()); }
	public boolean isHelping(String name) { return getHelpingIsland(name) != null; }
	public boolean isHelping(Player player) { return isHelping(player.getName()); }
	public void setIsHelping(String name, SimpleIsland island) { helpingList.put(name.toLowerCase(), island); }
	public void removeHelping(String name) { helpingList.remove(name.toLowerCase()); }
	public SimpleIsland getIslandAt(String hash) { return coordList.get(hash); }
	public boolean isOnDeleteList(String hash) { return toBreakList.contains(hash); }

	/**
	 * The grid key: x=3, z=-2 gives "3--2", which islandFromHash can split again.
	 */
	public String hashMe(int x, int z) {
		return x + "-" + z;
	}

	/**
	 * Block coordinates divided by ISLE_SIZE give the cell; with ISLE_SIZE 100, block x=250, z=40
	 * gives "2-0".
	 */
	public String hashMeFromLoc(Location loc) {
		return hashMe(loc.getBlockX() / Config.ISLE_SIZE, loc.getBlockZ() / Config.ISLE_SIZE);
	}

	/**
	 * A new island at the grid position of hash ("x-z"), or null when the hash does not parse.
	 */
	public SimpleIsland islandFromHash(String hash) {
		// The pattern allows a minus sign before each number, so "3--2" and "-3--5" both pass.
		if (hash == null || !hash.matches("-?\\d+--?\\d+")) return null;
		// Searching from index 1 skips a leading minus. For "-3--5" the split is at 2, giving "-3"
		// and "-5".
		int split = hash.indexOf('-', 1);
		return new SimpleIsland(Integer.parseInt(hash.substring(0, split)), Integer.parseInt(hash.substring(split + 1)));
	}

	/**
	 * No entry means the player has created nothing, so 0.
	 */
	public int getCreateLimit(String name) {
		Integer limit = createLimits.get(name.toLowerCase());
		return limit == null ? 0 : limit;
	}

	public void resetCreateLimit(String name) {
		createLimits.remove(name.toLowerCase());
	}

	// ---- dat files ----

	private void loadDatFiles() throws IOException, ClassNotFoundException {
		// isleList is read first because coordList and uuidList are rebuilt from its values.
		isleList = readDat("islands.dat", isleList);
		for (SimpleIsland island : isleList.values()) {
			coordList.put(island.getHash(), island);
			if (Config.TRACK_UUID && island.getOwnerUUID() != null) uuidList.put(island.getOwnerUUID(), island);
		}
		// Helpers are stored as name -> island hash, so they point at the same island objects.
		HashMap<String, String> helping = readDat("helping.dat", new HashMap<String, String>());
		for (Map.Entry<String, String> e : helping.entrySet()) {
			// A helper whose island hash is no longer in coordList is dropped here, so it is
			// missing from the next save.
			if (coordList.containsKey(e.getValue())) helpingList.put(e.getKey(), coordList.get(e.getValue()));
		}
		toBreakList = readDat("tobreak.dat", toBreakList);
		createLimits = readDat("createlimit.dat", createLimits);
		challengesDone = readDat("challenges.dat", challengesDone);
		if (new File(getDataFolder(), "free.dat").exists()) {
			freeList = readDat("free.dat", freeList);
		} else {
			// First start: MAX_COUNT positions from 0-0 on, filling a square row by row.
			int side = (int) Math.ceil(Math.sqrt(Config.MAX_COUNT));
			for (int i = 0; i < Config.MAX_COUNT; i++) {
				freeList.add(hashMe(i / side, i % side));
			}
			// Saved at once so the next start reads free.dat and does not build the list again.
			saveDatFiles();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T readDat(String name, T empty) throws IOException, ClassNotFoundException {
		File file = new File(getDataFolder(), name);
		if (!file.exists()) return empty;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (T) in.readObject();
		}
	}

	public void saveDatFiles() {
		// Helpers are written as hashes, not island objects, so loadDatFiles can attach them to
		// the islands read from islands.dat.
		HashMap<String, String> helping = new HashMap<String, String>();
		for (Map.Entry<String, SimpleIsland> e : helpingList.entrySet()) {
			helping.put(e.getKey(), e.getValue().getHash());
		}
		Object[][] files = { { "islands.dat", isleList }, { "helping.dat", helping }, { "free.dat", freeList },
				{ "tobreak.dat", toBreakList }, { "createlimit.dat", createLimits }, { "challenges.dat", challengesDone } };
		// mkdirs makes sure the data folder exists before the first write.
		getDataFolder().mkdirs();
		for (Object[] f : files) {
			// Each file gets its own stream and catch, so one failed write is logged and the rest
			// are still saved.
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getDataFolder(), (String) f[0])))) {
				out.writeObject(f[1]);
			} catch (IOException e) {
				getLogger().severe("Cannot save " + f[0] + ": " + e);
			}
		}
	}

	/**
	 * Saves the dat files and copies them into a dated folder under backups; with BACKUP_MAX_DAYS
	 * above 0, backup folders older than that are removed.
	 */
	public void saveBackupFile(CommandSender sender) {
		// Saving first makes the copies match the maps in memory.
		saveDatFiles();
		File backups = new File(getDataFolder(), "backups");
		File folder = new File(backups, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
		folder.mkdirs();
		try {
			for (File dat : getDataFolder().listFiles()) {
				if (dat.getName().endsWith(".dat")) {
					Files.copy(dat.toPath(), new File(folder, dat.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			// A failed copy returns before pruning, so old backups are removed only after a new
			// one has been written.
			showError(sender, "Backup failed: " + e.getMessage());
			return;
		}
		if (Config.BACKUP_MAX_DAYS > 0) {
			// Age is taken from each folder's last-modified time. With BACKUP_MAX_DAYS 7, folders
			// older than 604800000 ms are emptied and then deleted. The new folder is always newer
			// than this and is kept.
			long oldest = System.currentTimeMillis() - Config.BACKUP_MAX_DAYS * 86400000L;
			for (File old : backups.listFiles()) {
				if (old.lastModified() < oldest) {
					for (File dat : old.listFiles()) dat.delete();
					old.delete();
				}
			}
		}
		showMessage(sender, "Backup saved to backups/" + folder.getName());
	}

	public void writeLog(SimpleIsland island, String text) {
		// The FileWriter is opened in append mode, so islands.log grows one line per call.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(getDataFolder(), "islands.log"), true))) {
			out.println("[" + new SimpleDateFormat(Config.DATE_FORMAT).format(new Date()) + "] [" + island.getHash() + "] [" + island.getOwner() + "] " + text);
		} catch (IOException e) {
			getLogger().warning("Cannot write log: " + e);
		}
	}

	public void showInfo(CommandSender sender, String name, SimpleIsland island) {
		SimpleDateFormat date = new SimpleDateFormat(Config.DATE_FORMAT);
		MyLocation home = island.getLocation();
		showMessage(sender, "Island " + island.getHash() + " of " + island.getOwner() + " (asked for " + name + ")");
		showMessage(sender, "Members: " + String.join(", ", island.getMembers()));
		showMessage(sender, "Home: " + (home == null ? "none" : home.getBlockX() + ", " + home.getBlockY() + ", " + home.getBlockZ()));
		showMessage(sender, "Points: " + island.getPoints() + ", level: " + island.getLevel());
		showMessage(sender, "Locked: " + island.isLocked() + ", open: " + island.getOpenStatus() + ", visits blocked: " + island.isVisitBlocked()
				+ ", purge protected: " + island.isPurgeProtected());
		showMessage(sender, "Region spacing: " + island.getRegionSpacing() + ", schematic: " + island.getSchematic());
		showMessage(sender, "Created: " + date.format(new Date(island.getCreateTime())));
	}

	public void showStats(CommandSender sender) {
		showMessage(sender, "Islands: " + isleList.size() + ", free: " + freeList.size() + ", to break: " + toBreakList.size()
				+ ", helpers: " + helpingList.size());
	}

	// ---- create and delete ----

	public void onCreate(SimpleIsland island, Player owner, String schematic) {
		// The lowercased name is the key in isleList and createLimits; the island keeps the name
		// as typed for display.
		String name = owner.getName().toLowerCase();
		island.setOwner(owner.getName());
		island.setOwnerUUID(owner.getUniqueId());
		island.setCreateTime(System.currentTimeMillis());
		island.setOwnerLoginTime(System.currentTimeMillis());
		island.setRegionSpacing(Config.REGION_SPACING);
		island.setSchematic(schematic);
		// The island is listed before the paste, since the default manager looks it up by player.
		freeList.remove(island.getHash());
		isleList.put(name, island);
		coordList.put(island.getHash(), island);
		if (Config.TRACK_UUID) uuidList.put(owner.getUniqueId(), island);
		schematicManager.pasteSchematic(owner, island, schematic);
		// The count goes up only after the paste has been called.
		createLimits.put(name, getCreateLimit(name) + 1);
		runCommands(owner.getName(), owner, Config.CMDS_ON_CREATE, Config.CMDS_ON_CREATE_CONSOLE);
		HoloSpawn.makeHolo(this, island);
		// Saved right away, so the new island and its position leaving the free list survive a
		// crash.
		saveDatFiles();
	}

	public void onDelete(SimpleIsland island, String who, String reason) {
		// The island leaves every map and its helpers lose their link. Its hash goes to
		// toBreakList, not freeList, so the cell cannot be handed out again until breakIslandNow
		// clears it.
		isleList.remove(island.getOwner().toLowerCase());
		coordList.remove(island.getHash());
		if (island.getOwnerUUID() != null) uuidList.remove(island.getOwnerUUID());
		for (String member : island.getMembers()) {
			removeHelping(member);
		}
		Player owner = Bukkit.getPlayerExact(island.getOwner());
		if (owner != null) {
			// The inventory is cleared only when the owner is online; offline owners keep theirs.
			clearInventory(owner, ICA.DELETE);
		}
		// When the owner is offline, player is null, so only the console commands run.
		runCommands(island.getOwner(), owner, Config.CMDS_ON_DELETE, Config.CMDS_ON_DELETE_CONSOLE);
		HoloSpawn.removeHolo(island);
		toBreakList.add(island.getHash());
		debug_deleter("Island " + island.getHash() + " of " + who + " deleted: " + reason);
		saveDatFiles();
	}

	/**
	 * Runs the player commands as the player (when online) and the console commands from the
	 * console, with %player% replaced by the name.
	 */
	private void runCommands(String name, Player player, List<String> asPlayer, List<String> asConsole) {
		for (String cmd : asPlayer) {
			// Player commands are skipped for an offline player; console commands still run.
			if (player != null) player.performCommand(cmd.replace("%player%", name));
		}
		for (String cmd : asConsole) {
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", name));
		}
	}

	/**
	 * Clears every block of a cell on the to-break list and frees its position.
	 */
	public String breakIslandNow(CommandSender sender, String hash) {
		// Only a deleted island's cell can be broken, so this never wipes a cell that is in use.
		if (!toBreakList.contains(hash)) {
			showError(sender, "Island " + hash + " is not on the break list");
			return null;
		}
		SimpleIsland cell = islandFromHash(hash);
		// Blocks on the ignore list stay. Everything else, container contents included, is removed
		// before the hash is freed.
		forEachBlock(cell, false, block -> {
			if (!isOnIgnoreList(block)) deleteBlock(block);
		});
		toBreakList.remove(hash);
		freeList.add(hash);
		saveDatFiles();
		return "Island " + hash + " broken and free again";
	}

	/**
	 * Calls action for each non-air block of the island's whole cell, from y 0 up or from the top
	 * down (the order calcdebug counts in).
	 */
	private void forEachBlock(SimpleIsland island, boolean fromTop, Consumer<Block> action) {
		World world = getRenveVel();
		// The cell starts at grid position times ISLE_SIZE; with ISLE_SIZE 100, island 2-3 covers
		// x 200–299 and z 300–399.
		int x0 = island.getX() * Config.ISLE_SIZE;
		int z0 = island.getZ() * Config.ISLE_SIZE;
		// All 256 layers of the full cell are visited, region spacing included. With ISLE_SIZE 100
		// that is 2,560,000 block lookups, all on the calling thread.
		for (int i = 0; i < 256; i++) {
			int y = fromTop ? 255 - i : i;
			for (int x = x0; x < x0 + Config.ISLE_SIZE; x++) {
				for (int z = z0; z < z0 + Config.ISLE_SIZE; z++) {
					Block block = world.getBlockAt(x, y, z);
					if (block.getType() != Material.AIR) action.accept(block);
				}
			}
		}
	}

	public void deleteBlock(Block block) {
		// Containers are emptied before the block becomes air.
		if (block.getState() instanceof InventoryHolder) {
			((InventoryHolder) block.getState()).getInventory().clear();
		}
		block.setType(Material.AIR);
	}

	/** Entries are compared by their text: YAML reads ignored-list: [7] as numbers. */
	public boolean isOnIgnoreList(Block block) {
		// An entry matches either the material name, such as "STONE", or the numeric id, such as
		// 1.
		return Config.IGNORED_BLOCK_LIST != null && ((List<?>) Config.IGNORED_BLOCK_LIST).stream().map(String::valueOf)
				.anyMatch(entry -> entry.equals(block.getType().name()) || entry.equals(String.valueOf(block.getTypeId())));
	}

	/**
	 * A one block wide ring of WORLD_BLOCK along the border of the buildable area (the cell less
	 * region spacing), one below ISLE_HEIGHT, set into air only.
	 */
	public void makePathWay(SimpleIsland island) {
		World world = getRenveVel();
		int rs = island.getRegionSpacing();
		// With ISLE_SIZE 100 and region spacing 10, island 1-0 gets a ring from x 110 to 189 and z
		// 10 to 89.
		int x1 = island.getX() * Config.ISLE_SIZE + rs;
		int z1 = island.getZ() * Config.ISLE_SIZE + rs;
		int x2 = island.getX() * Config.ISLE_SIZE + Config.ISLE_SIZE - rs - 1;
		int z2 = island.getZ() * Config.ISLE_SIZE + Config.ISLE_SIZE - rs - 1;
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				Block block = world.getBlockAt(x, Config.ISLE_HEIGHT - 1, z);
				// Only the four edges are set, and only where there is air, so existing builds on
				// the ring are left alone.
				if ((x == x1 || x == x2 || z == z1 || z == z2) && block.getType() == Material.AIR) {
					block.setType(Config.WORLD_BLOCK);
				}
			}
		}
	}

	// ---- places and teleports ----

	public World getRenveVel() {
		return Bukkit.getWorld(Config.WORLD_ISLE);
	}

	/**
	 * The player of that name, or null when the server has never seen it.
	 */
	public OfflinePlayer getOfflinePlayer(String name) {
		OfflinePlayer player = Bukkit.getOfflinePlayer(name);
		// Bukkit always returns an OfflinePlayer; null here means neither online nor ever played.
		return player.isOnline() || player.hasPlayedBefore() ? player : null;
	}

	public List<Player> getOnlinePlayers() {
		// A copy, so callers can change the list without touching the server's collection.
		return new ArrayList<Player>(Bukkit.getOnlinePlayers());
	}

	public boolean isInsideIsland(Player player, SimpleIsland island) {
		return isInsideIsland(player.getLocation(), island);
	}

	/**
	 * Uses region spacing, so the border strip of the cell counts as outside.
	 */
	public boolean isInsideIsland(Location loc, SimpleIsland island) {
		return isInside(loc, island, island.getRegionSpacing());
	}

	/**
	 * Uses a spacing of 0: the whole cell counts as inside.
	 */
	public boolean isInsideIslandCuboid(Player player, SimpleIsland island) {
		return isInside(player.getLocation(), island, 0);
	}

	private boolean isInside(Location loc, SimpleIsland island, int rs) {
		// Coordinates relative to the cell. With ISLE_SIZE 100 and spacing 10, block x=105 in cell
		// 1 gives 5, which is below 10, so it is outside.
		int x = loc.getBlockX() - island.getX() * Config.ISLE_SIZE;
		int z = loc.getBlockZ() - island.getZ() * Config.ISLE_SIZE;
		return loc.getWorld() == getRenveVel() && x >= rs && x < Config.ISLE_SIZE - rs && z >= rs && z < Config.ISLE_SIZE - rs;
	}

	public void teleToSpawn(Player player) {
		World world = Bukkit.getWorld(Config.WORLD_SPAWN);
		// Falls back to the island world's spawn when WORLD_SPAWN is not loaded; yaw and pitch
		// come from the config and default to 0.
		Location loc = (world == null ? getRenveVel() : world).getSpawnLocation();
		loc.setYaw((float) getConfig().getDouble("spawn.yaw", 0));
		loc.setPitch((float) getConfig().getDouble("spawn.pitch", 0));
		player.teleport(loc);
	}

	public void teleportPlayer(World world, Player player, MyLocation loc) {
		// The 0.5 centres the player on the block.
		player.teleport(new Location(world, loc.getBlockX() + 0.5, loc.getBlockY(), loc.getBlockZ() + 0.5, loc.getYaw(), loc.getPitch()));
	}

	/**
	 * A solid block below that is not lava or cactus, and air at feet and head.
	 */
	public boolean isSafeToTeleport(MyLocation loc) {
		World world = getRenveVel();
		Material below = world.getBlockAt(loc.getBlockX(), loc.getBlockY() - 1, loc.getBlockZ()).getType();
		return below != Material.AIR && below != Material.LAVA && below != Material.STATIONARY_LAVA && below != Material.CACTUS
				&& world.getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()).getType() == Material.AIR
				&& world.getBlockAt(loc.getBlockX(), loc.getBlockY() + 1, loc.getBlockZ()).getType() == Material.AIR;
	}

	/**
	 * The lowest safe spot of the cell becomes the island home; false when there is none.
	 */
	public boolean findIslandSpawn(SimpleIsland island, CommandSender sender) {
		World world = getRenveVel();
		// Scanning y upward and layer by layer makes the first hit the lowest safe spot; y starts
		// at 1 so there is a block below to check.
		for (int y = 1; y < 255; y++) {
			for (int x = island.getX() * Config.ISLE_SIZE; x < (island.getX() + 1) * Config.ISLE_SIZE; x++) {
				for (int z = island.getZ() * Config.ISLE_SIZE; z < (island.getZ() + 1) * Config.ISLE_SIZE; z++) {
					Location loc = new Location(world, x, y, z);
					if (isSafeToTeleport(new MyLocation(loc))) {
						island.setLocation(loc);
						debug("Home of " + island.getOwner() + " set to " + x + ", " + y + ", " + z + " for " + sender.getName());
						return true;
					}
				}
			}
		}
		return false;
	}

	public float yawFromFace(BlockFace face) {
		// SOUTH (modZ 1) gives atan2(0, 1) = 0 degrees, and WEST (modX -1) gives atan2(1, 0) = 90
		// degrees.
		return (float) Math.toDegrees(Math.atan2(-face.getModX(), face.getModZ()));
	}

	public void clearInventory(Player player) {
		// The one-argument form uses the CREATE settings.
		clearInventory(player, ICA.CREATE);
	}

	public void clearInventory(Player player, ICA ica) {
		// Each occasion has its own pair of switches: one for the main inventory and one for the
		// ender chest.
		boolean inv = ica == ICA.CREATE ? Config.INV_CLEAR_CREATE : ica == ICA.DELETE ? Config.INV_CLEAR_DELETE : Config.INV_CLEAR_REMOVE;
		boolean end = ica == ICA.CREATE ? Config.END_CLEAR_CREATE : ica == ICA.DELETE ? Config.END_CLEAR_DELETE : Config.END_CLEAR_REMOVE;
		if (inv) {
			ItemStack[] items = player.getInventory().getContents();
			for (int i = 0; i < items.length; i++) {
				// Items whose material name is on IGNORED_INV_CLEAR stay in their slot; the rest
				// are cleared, and the whole array is written back.
				if (items[i] != null && (Config.IGNORED_INV_CLEAR == null || !Config.IGNORED_INV_CLEAR.contains(items[i].getType().name()))) {
					items[i] = null;
				}
			}
			player.getInventory().setContents(items);
		}
		if (end) {
			player.getEnderChest().clear();
		}
	}

	// ---- points and rank ----

	public boolean isCorrectBlock(Block block) {
		return block.getType() != Material.AIR;
	}

	/**
	 * Prices the cell's blocks exactly as /islandev calcdebug does: counted by "id" or "id:data",
	 * summed in the same order, the total cut to a whole number.
	 */
	public long calcIslandPoints(SimpleIsland island) {
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		// Scanned from the top down, and keyed "id" for data 0 or "id:data" otherwise; for example
		// 35:14 for a block with data 14.
		forEachBlock(island, true, block -> {
			String key = block.getTypeId() + (block.getData() > 0 ? ":" + block.getData() : "");
			counts.merge(key, 1, Integer::sum);
		});
		double total = 0;
		if (!counts.isEmpty()) {
			for (Map.Entry<String, Integer> m : IslandDev.sortMapByValue(counts).entrySet()) {
				String[] key = m.getKey().split(":");
				// The price for "id:data" comes first, with data "0" for plain ids. A price of 0
				// falls back to the plain "id" price and then to material-default. Example: 40
				// blocks of 3:1 with only material-points.3 = 0.5 set add 20.
				double point = getConfig().getDouble("material-points." + key[0] + ":" + (key.length > 1 ? key[1] : "0"));
				if (point == 0) {
					point = getConfig().getDouble("material-points." + key[0], getConfig().getDouble("material-default", 0));
				}
				total += (double) m.getValue() * point;
			}
		}
		// The sum is kept as a double and cut only here; 12.9 becomes 12.
		return (long) total;
	}

	/**
	 * Computes the points off the main thread, stores them on the island and in the table, and
	 * tells the sender.
	 */
	public void calculateAsyncIslandPoints(final SimpleIsland island, final CommandSender sender) {
		// The block scan and the database call run off the main thread; the island's points and
		// level are set from that thread too.
		Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
			long p = calcIslandPoints(island);
			island.setPoints(p);
			// Integer division: with LEVEL_DIVIDER 100, 2599 points give level 25.
			island.setLevel(p / Config.LEVEL_DIVIDER);
			try (Connection con = connect();
					PreparedStatement st = con.prepareStatement("REPLACE INTO " + Config.mysql_table + " (player, points) VALUES (?, ?)")) {
				st.setString(1, island.getOwner().toLowerCase());
				st.setLong(2, p);
				st.executeUpdate();
			} catch (SQLException e) {
				getLogger().warning("Cannot store points: " + e.getMessage());
			}
			showMessage(sender, "Island of " + island.getOwner() + ": points " + p + ", level " + island.getLevel());
		});
	}

	private Connection connect() throws SQLException {
		// A new connection is made for each call, with a 5000 ms connect timeout; every caller
		// closes it with try-with-resources.
		return DriverManager.getConnection("jdbc:mysql://" + Config.mysql_host + ":" + Config.mysql_port + "/" + Config.mysql_base
				+ "?useSSL=" + Config.mysql_ssl + "&connectTimeout=5000", Config.mysql_user, Config.mysql_pass);
	}

	private void createPointsTable() {
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement("CREATE TABLE IF NOT EXISTS " + Config.mysql_table
				+ " (player VARCHAR(64) NOT NULL PRIMARY KEY, points BIGINT NOT NULL)")) {
			st.executeUpdate();
		} catch (SQLException e) {
			// An unreachable database only logs a warning; the start goes on, and the rank stays
			// empty.
			getLogger().warning("Database not reachable, no rank: " + e.getMessage());
		}
	}

	/**
	 * Reads name -> points from the table, highest first, leaving out IGNORED_RANK_LIST, and
	 * stamps the update time; on a database error the stamp stays.
	 */
	public void readPoints(String reason) {
		Map<String, Integer> read = new LinkedHashMap<String, Integer>();
		try (Connection con = connect();
				PreparedStatement st = con.prepareStatement("SELECT player, points FROM " + Config.mysql_table + " ORDER BY points DESC");
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				// Names on IGNORED_RANK_LIST are skipped whatever their case; the LinkedHashMap
				// keeps the order of points from the query, highest first.
				if (!Config.IGNORED_RANK_LIST.stream().anyMatch(rs.getString(1)::equalsIgnoreCase)) read.put(rs.getString(1), rs.getInt(2));
			}
			// The map and the time stamp change only after the whole result has been read, so a
			// failure keeps the previous rank.
			points = read;
			rankLastUpdate = System.currentTimeMillis();
			debug("Rank read (" + reason + "): " + read.size());
		} catch (SQLException e) {
			getLogger().warning("Cannot read rank (" + reason + "): " + e.getMessage());
		}
	}

	public Map<String, Integer> getPoints() {
		return points;
	}

	public long getRankLastUpdate() {
		return rankLastUpdate;
	}

	public Map<String, Integer> sortByComparator(Map<String, Integer> map, final boolean ascending) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
		// Collections.sort is stable, so entries with equal values keep their input order.
		Collections.sort(list, (a, b) -> ascending ? a.getValue().compareTo(b.getValue()) : b.getValue().compareTo(a.getValue()));
		Map<String, Integer> sorted = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, Integer> e : list) {
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	public void truncatePoints() {
		updatePoints("TRUNCATE TABLE " + Config.mysql_table, null);
	}

	public void removePoints(String name) {
		updatePoints("DELETE FROM " + Config.mysql_table + " WHERE player = ?", name.toLowerCase());
	}

	/**
	 * A null name means the statement has no parameter, as with TRUNCATE.
	 */
	private void updatePoints(String sql, String name) {
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement(sql)) {
			if (name != null) st.setString(1, name);
			st.executeUpdate();
		} catch (SQLException e) {
			getLogger().warning("Cannot change points: " + e.getMessage());
		}
	}

	// ---- scheduled world work ----

	/**
	 * Deletes, one per tick, the islands whose owner (and, with purge-check-members, every member)
	 * last played more than days ago and that are not purge protected; breakPurge stops it.
	 */
	public void purgeIslands(final CommandSender sender, int days) {
		// The cutoff in ms; with days 30 it is now minus 2592000000.
		final long before = System.currentTimeMillis() - days * 86400000L;
		final Predicate<String> inactive = name -> {
			OfflinePlayer player = Bukkit.getOfflinePlayer(name);
			// A player who never played has a last-played time of 0, so counts as inactive.
			return !player.isOnline() && player.getLastPlayed() < before;
		};
		purgeIslands(sender, island -> inactive.test(island.getOwner())
				&& (!Config.PURGE_CHECK_MEMBERS || island.getMembers().stream().allMatch(inactive)));
	}

	/**
	 * Deletes, one per tick, the islands that match and are not purge protected; breakPurge stops it.
	 */
	public void purgeIslands(final CommandSender sender, Predicate<SimpleIsland> match) {
		final List<SimpleIsland> toPurge = new ArrayList<SimpleIsland>();
		// The candidates are fixed here; the task below works through this copy, not through
		// isleList.
		for (SimpleIsland island : isleList.values()) {
			if (!island.isPurgeProtected() && match.test(island)) toPurge.add(island);
		}
		purgeInProgress = true;
		showMessage(sender, "Purge started, " + toPurge.size() + " islands to delete");
		new BukkitRunnable() {
			private int count = 0;

			@Override
			public void run() {
				// breakPurge is checked before each island, so a stop takes effect on the next
				// tick and is then reset for the next purge.
				if (breakPurge || toPurge.isEmpty()) {
					showMessage(sender, (breakPurge ? "Purge stopped" : "Purge finished") + ", deleted " + count + " islands");
					breakPurge = false;
					purgeInProgress = false;
					cancel();
					return;
				}
				SimpleIsland island = toPurge.remove(0);
				// Skips an island that was deleted or replaced since the list was made, so it is
				// not deleted twice.
				if (isleList.get(island.getOwner().toLowerCase()) == island) {
					onDelete(island, island.getOwner(), "Purge");
					writeLog(island, "Purged");
					count++;
				}
			}
		}.runTaskTimer(this, 1, 1);
	}

	public void scheduleWorstChunkFind(final CommandSender sender) {
		Bukkit.getScheduler().runTask(this, () -> {
			Chunk worst = null;
			for (Chunk chunk : getRenveVel().getLoadedChunks()) {
				// Keeps the loaded chunk with the most entities; on a tie the first one found
				// stays.
				if (worst == null || chunk.getEntities().length > worst.getEntities().length) worst = chunk;
			}
			if (worst == null) {
				showMessage(sender, "No loaded chunks");
				return;
			}
			// Chunk to block to cell: with ISLE_SIZE 100, chunk x 12 is block 192, which is cell
			// 1.
			SimpleIsland island = getIslandAt(hashMe(worst.getX() * 16 / Config.ISLE_SIZE, worst.getZ() * 16 / Config.ISLE_SIZE));
			showMessage(sender, "Chunk " + worst.getX() + ", " + worst.getZ() + " has " + worst.getEntities().length + " entities, island: "
					+ (island == null ? "none" : island.getOwner()));
		});
	}

	public void scheduleUnloadChunks(final CommandSender sender) {
		Bukkit.getScheduler().runTask(this, () -> {
			int count = 0;
			for (Chunk chunk : getRenveVel().getLoadedChunks()) {
				boolean player = false;
				for (Entity e : chunk.getEntities()) {
					player |= e instanceof Player;
				}
				// Chunks holding a player are kept, and count only counts chunks that unload()
				// reports as unloaded.
				if (!player && chunk.unload()) count++;
			}
			showMessage(sender, "Unloaded " + count + " chunks");
		});
	}

	public void scheduleBlockRemove(final CommandSender sender, final SimpleIsland island, final String blockId) {
		// The id is checked before scheduling, so a bad argument is reported at once.
		if (!isDigit(blockId)) {
			showError(sender, "Provide a numeric block id");
			return;
		}
		final int id = Integer.parseInt(blockId);
		Bukkit.getScheduler().runTask(this, () -> {
			// A one-element array lets the lambda add to the count.
			int[] count = { 0 };
			forEachBlock(island, false, block -> {
				if (block.getTypeId() == id) {
					deleteBlock(block);
					count[0]++;
				}
			});
			showMessage(sender, "Removed " + count[0] + " blocks of id " + id);
		});
	}

	/**
	 * Removes the signs of the island's cell that have a line equal to name.
	 */
	public void runSignRemover(final SimpleIsland island, final String name, final CommandSender sender, final boolean ignoreCase) {
		Bukkit.getScheduler().runTask(this, () -> {
			int[] count = { 0 };
			forEachBlock(island, false, block -> {
				if (block.getState() instanceof Sign) {
					for (String line : ((Sign) block.getState()).getLines()) {
						if (ignoreCase ? line.equalsIgnoreCase(name) : line.equals(name)) {
							deleteBlock(block);
							count[0]++;
							// Stops at the first matching line, so a sign is removed and counted
							// once.
							break;
						}
					}
				}
			});
			showMessage(sender, "Removed " + count[0] + " signs of " + name);
		});
	}

	// ---- other ----

	public void switchSpawnDebug() {
		spawnDebug = !spawnDebug;
	}

	public boolean getSpawnDebug() {
		return spawnDebug;
	}

	public int getPartyLimit(Player player) {
		return getLimit(player, "renvevel.limit.party.");
	}

	public int getHomesLimit(Player player) {
		return getLimit(player, "renvevel.limit.home.");
	}

	private int getLimit(Player player, String node) {
		// The highest permission from 100 down wins: with .5 and .3 the limit is 5. Without any of
		// .1 to .100 it is 0.
		for (int n = 100; n > 0; n--) {
			if (player.hasPermission(node + n)) return n;
		}
		return 0;
	}

	/**
	 * Takes the challenge's required items and gives its rewards, once per player.
	 */
	public void completeChallenge(Player player, int id) {
		ConfigurationSection cha = getConfig().getConfigurationSection("challenges." + id);
		if (cha == null) {
			showError(player, getLoc("error-cha-id"));
			return;
		}
		// The player's set is created on first use, even when the checks below then refuse.
		Set<Integer> done = challengesDone.computeIfAbsent(player.getName().toLowerCase(), k -> new HashSet<Integer>());
		if (done.contains(id)) {
			showError(player, getLoc("error-cha-done"));
			return;
		}
		List<ItemStack> required = parseItems(cha.getStringList("required"));
		// Every required stack is checked before anything is removed, so a player who lacks one
		// item loses nothing.
		for (ItemStack item : required) {
			if (!player.getInventory().containsAtLeast(item, item.getAmount())) {
				showError(player, getLoc("error-cha-items"));
				return;
			}
		}
		Inventory inv = player.getInventory();
		inv.removeItem(required.toArray(new ItemStack[0]));
		inv.addItem(parseItems(cha.getStringList("rewards")).toArray(new ItemStack[0]));
		done.add(id);
		// Saved right away, so a completed challenge stays done after a restart.
		saveDatFiles();
		showMessage(player, getLoc("info-cha-completed").replaceAll("%name%", cha.getString("name", "#" + id)));
	}

	/**
	 * Reads "MATERIAL count [data]" lines as the schematic managers do; other lines are skipped.
	 */
	private List<ItemStack> parseItems(List<String> lines) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		for (String line : lines) {
			String[] parts = line.split(" ");
			Material material = Material.getMaterial(parts[0]);
			if (material != null && (parts.length == 2 || parts.length == 3)) {
				// "DIRT 16" gives 16 dirt, and "WOOL 4 14" gives 4 wool with data 14. Unknown
				// materials and lines with another number of parts are left out.
				items.add(new ItemStack(material, Integer.valueOf(parts[1]), parts.length == 3 ? Short.valueOf(parts[2]) : 0));
			}
		}
		return items;
	}

	/**
	 * Shows page (from 0) of the challenges, ten a page, done or not done for name.
	 */
	public void showChallengeList(Player player, String name, int page) {
		ConfigurationSection all = getConfig().getConfigurationSection("challenges");
		TreeSet<Integer> ids = new TreeSet<Integer>();
		if (all != null) {
			for (String key : all.getKeys(false)) {
				if (isDigit(key)) ids.add(Integer.valueOf(key));
			}
		}
		// A name with no entry gets an empty set, so every challenge shows as not done.
		Set<Integer> done = challengesDone.getOrDefault(name, Collections.<Integer>emptySet());
		showMessage(player, getLoc("info-cha-list").replaceAll("%page%", String.valueOf(page)));
		int i = 0;
		for (int id : ids) {
			// Ten ids a page, in id order from the TreeSet: with ids 1 to 25, page 2 shows ids 21
			// to 25.
			if (i++ / 10 != page) continue;
			ConfigurationSection cha = all.getConfigurationSection(String.valueOf(id));
			player.sendMessage((done.contains(id) ? ChatColor.GREEN + "[done] " : ChatColor.GRAY + "[not done] ") + ChatColor.WHITE + "#" + id + " "
					+ cha.getString("name", "") + ChatColor.GRAY + " - " + cha.getString("description", ""));
		}
	}

	/**
	 * {x, y, z} of the home of name's island (or the helped one when helping), null without one.
	 */
	public int[] getCoords(String name, boolean helping) {
		SimpleIsland island = getPlayerIsland(name);
		// The helped island is used only when the player has no island of their own and helping is
		// asked for.
		if (island == null && helping) island = getHelpingIsland(name);
		if (island == null || island.getLocation() == null) return null;
		return new int[] { island.getLocation().getBlockX(), island.getLocation().getBlockY(), island.getLocation().getBlockZ() };
	}

	public boolean canBuildOnLocation(Player player, Location loc, boolean helping) {
		SimpleIsland island = getPlayerIsland(player);
		if (island == null && helping) island = getHelpingIsland(player);
		// Building counts only inside the island's spacing-reduced area, not across the whole
		// cell.
		return island != null && isInsideIsland(loc, island);
	}
}
