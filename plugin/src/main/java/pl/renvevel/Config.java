/*
 * Holds the plugin's settings as public static fields that the rest of the program reads directly.
 * setupDefaults fills every field from the plugin's Bukkit configuration, and uses a literal
 * fallback when a key is absent. Until setupDefaults runs, the fields keep their initializers; the
 * list fields and the uninitialized booleans stay null or false. setupDefaults needs
 * RenveVel.getInstance() to return the plugin, and calling it again rereads every value.
 * isHelperAllowed reads a list that only setupDefaults fills, so it must be called after that.
 */
package pl.renvevel;

import java.util.List;

import org.bukkit.Material;

public class Config
{
	/**
	 * Cached plugin reference. Only setupDefaults assigns it, and it is null before the first
	 * call.
	 */
	private static RenveVel plugin = null;	
	public static String WORLD_ISLE = "RenveVel";
	public static String WORLD_SPAWN = "SpawnWorld";
	/**
	 * Null until setupDefaults runs; after that it is never null, because an unknown id falls back
	 * to AIR.
	 */
	public static Material WORLD_BLOCK = null;	
	public static boolean INV_CLEAR_CREATE = false;
	public static boolean INV_CLEAR_DELETE = false;
	public static boolean INV_CLEAR_LEAVE = false;
	public static boolean INV_CLEAR_REMOVE = false;
	public static boolean INV_CLEAR_QUITFALL = false;
	public static boolean END_CLEAR_CREATE = false;
	public static boolean END_CLEAR_DELETE = false;
	public static boolean END_CLEAR_LEAVE = false;
	public static boolean END_CLEAR_REMOVE = false;
	public static boolean ECO_RESET_ON_DELETE = false;
	public static boolean SKIP_CREATE_CHECK = false;
	public static boolean CHECK_ONLY_ISLAND = true;
	public static boolean STRICT_PARTY = false;
	public static boolean FAST_KILL = false;
	public static boolean TELE_ON_FALL = false;
	public static boolean USE_GUI = false;
	public static boolean TRACK_UUID = false;
	public static boolean SKIP_TP_HOME_CHECK = false;
	public static boolean SKIP_TP_VISIT_CHECK = false;
	public static boolean VISIT_TP_DELAY = false;
	public static String LANGUAGE = "en";
	public static String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public static String PARTY_PREFIX = "none";
	public static String CHAT_PREFIX = "none";
	public static int MAX_COUNT = 100;
	public static int ISLE_SIZE = 100;
	public static int ISLE_HEIGHT = 20;
	public static int ISLE_Y_MOVE = 0;
	public static int ISLE_Y_MIN = 0;
	public static int ISLE_Y_MAX = 256;
	public static int REGION_SPACING = 1;
	public static int REGION_STEP = 0;
	public static int SCHEMATIC_MOVE = 25;
	public static int DELETE_LIMIT = 10;
	public static int FIXHOME_LIMIT = 10;
	public static int CALC_LIMIT = 10;
	public static int RELOAD_TIME = 30;
	public static int AUTO_PURGE = 0;
	public static int PURGE_POINTS = 0;
	public static int AUTO_SAVE = 0;
	/**
	 * setupDefaults uses 0, not 1, when "auto-deleter" is missing, so this initializer only
	 * matters before that call.
	 */
	public static int AUTO_DELETER = 1;
	public static int AUTO_DELETER_HOURS = 0;
	public static int BACKUP_MAX_DAYS = 0;
	public static int CREATE_LIMIT = 0;
	public static int LEVEL_DIVIDER = 1;		
	public static boolean DEBUG = false;
	public static boolean ISDEBUG = false;
	public static boolean DELDEBUG = false;
	public static boolean BACKUP_ON_START = false;	
	public static boolean CREATE_LIMIT_BLOCK_DELETE = false;
	public static boolean ITEM_PROTECTION = false;
	public static boolean OWNER_CHANGE_ALLOWED = false;
	public static boolean SPAWN_SWITCHER = false;
	public static boolean PURGE_CHECK_MEMBERS = false;
	public static boolean CHECK_LOCK_OPEN_FLAGS = false;
	public static boolean OPEN_OFFLINE = false;
	public static boolean CALC_ON_ENTER = false;
	public static boolean BIOME_PERMISSION = false;
	public static boolean LOCK_ENABLED = false;
	public static boolean HOLO_SPAWNS = false;
	public static boolean ECONOMY = false;
	public static boolean WORLDEDIT = false;
	public static boolean FLYING = false;
	public static boolean FLYING_TP = false;
	public static boolean SPAWN_FROM_NETHER = false;
	public static boolean BLOCK_VERTICAL_FLOW = false;
	public static boolean SET_HOME = false;
	/**
	 * These fields have no initializer, so they read false or null until setupDefaults assigns
	 * them.
	 */
	public static boolean FLAG_PVP;
	public static boolean NEGATIVE_BUILD;
	public static boolean REMOVE_CHEST_SHOPS;
	public static boolean REMOVE_LOCKETTE;	
	public static boolean DYNMAP;	
	/**
	 * Null until setupDefaults runs. The four lists read with getList can still be null afterwards
	 * when their key is missing.
	 */
	public static List<String> ALLOWED_ITEM_LIST;	
	public static List<String> BLOCKED_ITEM_LIST;
	public static List<String> IGNORED_BLOCK_LIST;
	public static List<String> IGNORED_INV_CLEAR;
	public static List<String> IGNORED_RANK_LIST;
	public static List<String> CMDS_ON_CREATE;	
	public static List<String> CMDS_ON_DELETE;
	public static List<String> CMDS_ON_CREATE_CONSOLE;
	public static List<String> CMDS_ON_DELETE_CONSOLE;
	public static List<String> HELPER_ALLOWED;
	/**
	 * Empty until setupDefaults runs, which supplies its own fallbacks such as "localhost" and
	 * "3306" when the database section lacks a key.
	 */
	public static String mysql_host = "";
	public static String mysql_port = "";
	public static String mysql_user = "";
	public static String mysql_pass = "";
	public static String mysql_base = "";
	public static String mysql_table = "";
	/**
	 * Boxed Boolean that starts as true, but setupDefaults falls back to false when
	 * "database.useSSL" is absent.
	 */
	public static Boolean mysql_ssl = true;
	
	/**
	 * Covers the four casts from getList's raw List. Elements are not checked to be Strings, so a
	 * non-string entry only fails later, when it is read as a String.
	 */
	@SuppressWarnings("unchecked")
	public static void setupDefaults()
	{
		// Fetched again on each call, so a reload that replaces the configuration object is picked
		// up.
		plugin = RenveVel.getInstance();
		
		// Dotted keys such as "debug.default" address nested sections in the YAML configuration.
		DEBUG = plugin.getConfig().getBoolean("debug.default", false);
		ISDEBUG = plugin.getConfig().getBoolean("debug.island", false);
		DELDEBUG = plugin.getConfig().getBoolean("debug.deleter", false);
		MAX_COUNT = plugin.getConfig().getInt("max-count", 100);
		WORLD_SPAWN = plugin.getConfig().getString("world-spawn", "SpawnWorld");
		WORLD_ISLE = plugin.getConfig().getString("world-isle", "RenveVel");		
		ISLE_SIZE = plugin.getConfig().getInt("island-size", 100);
		ISLE_HEIGHT = plugin.getConfig().getInt("island-height", 20);
		ISLE_Y_MOVE = plugin.getConfig().getInt("island-y-move", 0);
		ISLE_Y_MIN = plugin.getConfig().getInt("island-y-min", 0);
		ISLE_Y_MAX = plugin.getConfig().getInt("island-y-max", 256);
		REGION_SPACING = plugin.getConfig().getInt("region-spacing", 1);
		REGION_STEP = plugin.getConfig().getInt("region-step", 0);
		SKIP_CREATE_CHECK = plugin.getConfig().getBoolean("skip-create-check", false);
		CHECK_ONLY_ISLAND = plugin.getConfig().getBoolean("check-only-island", true);
		INV_CLEAR_CREATE = plugin.getConfig().getBoolean("inv-clear.create", false);
		INV_CLEAR_DELETE = plugin.getConfig().getBoolean("inv-clear.delete", false);
		INV_CLEAR_LEAVE = plugin.getConfig().getBoolean("inv-clear.leave", false);
		INV_CLEAR_REMOVE = plugin.getConfig().getBoolean("inv-clear.remove", false);
		INV_CLEAR_QUITFALL = plugin.getConfig().getBoolean("inv-clear.quitfall", false);
		END_CLEAR_CREATE = plugin.getConfig().getBoolean("ec-clear.create", false);
		END_CLEAR_DELETE = plugin.getConfig().getBoolean("ec-clear.delete", false);
		END_CLEAR_LEAVE = plugin.getConfig().getBoolean("ec-clear.leave", false);
		END_CLEAR_REMOVE = plugin.getConfig().getBoolean("ec-clear.remove", false);
		ECO_RESET_ON_DELETE = plugin.getConfig().getBoolean("eco-reset", false);
		// Several field names differ from their keys: DELETE_LIMIT reads "time-limit", and others
		// below do the same. Search by key, not by field name, when you trace a setting.
		DELETE_LIMIT = plugin.getConfig().getInt("time-limit", 10);
		FIXHOME_LIMIT = plugin.getConfig().getInt("fixhome-limit", 10);
		CALC_LIMIT = plugin.getConfig().getInt("calc-limit", 10);
		AUTO_PURGE = plugin.getConfig().getInt("auto-purge", 0);
		PURGE_POINTS = plugin.getConfig().getInt("purge-points", 0);
		PURGE_CHECK_MEMBERS = plugin.getConfig().getBoolean("purge-check-members", false);
		AUTO_SAVE = plugin.getConfig().getInt("auto-save", 0);
		AUTO_DELETER = plugin.getConfig().getInt("auto-deleter", 0);
		AUTO_DELETER_HOURS = plugin.getConfig().getInt("auto-deleter-hours", 0);
		BACKUP_MAX_DAYS = plugin.getConfig().getInt("backup-max-days", 0);
		SCHEMATIC_MOVE = plugin.getConfig().getInt("schematic-move", 25);
		LANGUAGE = plugin.getConfig().getString("language", "en");
		DATE_FORMAT = plugin.getConfig().getString("date-format", "yyyy-MM-dd HH:mm");
		PARTY_PREFIX = plugin.getConfig().getString("party-prefix", "none");
		CHAT_PREFIX = plugin.getConfig().getString("chat-prefix", "none");
		BACKUP_ON_START = plugin.getConfig().getBoolean("backup-on-start", false);
		ITEM_PROTECTION = plugin.getConfig().getBoolean("item-protection", false);
		CHECK_LOCK_OPEN_FLAGS = plugin.getConfig().getBoolean("check-lock-open-flags", false);		
		OPEN_OFFLINE = plugin.getConfig().getBoolean("open-offline", false);
		SPAWN_SWITCHER = plugin.getConfig().getBoolean("spawn-switcher", false);
		OWNER_CHANGE_ALLOWED = plugin.getConfig().getBoolean("owner-change-allowed", false);
		STRICT_PARTY = plugin.getConfig().getBoolean("strict-party", false);
		CREATE_LIMIT = plugin.getConfig().getInt("create-limit", 0);
		CREATE_LIMIT_BLOCK_DELETE = plugin.getConfig().getBoolean("create-limit-block-delete", false);
		CALC_ON_ENTER = plugin.getConfig().getBoolean("calc-on-enter", false);
		// BIOME_PERMISSION is read from "per-biome-perms", not from a key named after the field.
		BIOME_PERMISSION = plugin.getConfig().getBoolean("per-biome-perms", false);
		ECONOMY = plugin.getConfig().getBoolean("economy-enabled", false);
		WORLDEDIT = plugin.getConfig().getBoolean("use-world-edit", false);
		FLAG_PVP = plugin.getConfig().getBoolean("flags.pvp", false);
		// Falls back to true when the key is missing, while FLAG_PVP and the other uninitialized
		// flags fall back to false.
		NEGATIVE_BUILD = plugin.getConfig().getBoolean("negative-build", true);
		DYNMAP = plugin.getConfig().getBoolean("dynmap.enabled", false);
		LOCK_ENABLED = plugin.getConfig().getBoolean("island-lock", false);
		USE_GUI = plugin.getConfig().getBoolean("use-gui", false);
		TRACK_UUID = plugin.getConfig().getBoolean("track-uuid", false);
		// FLYING reads "island-flying" and FLYING_TP reads "spawn-flying".
		FLYING = plugin.getConfig().getBoolean("island-flying", false);
		FLYING_TP = plugin.getConfig().getBoolean("spawn-flying", false);
		HOLO_SPAWNS = plugin.getConfig().getBoolean("holo-spawns.enabled", false);
		SKIP_TP_HOME_CHECK = plugin.getConfig().getBoolean("skip-tp-home-check", false);
		SKIP_TP_VISIT_CHECK = plugin.getConfig().getBoolean("skip-tp-visit-check", false);
		VISIT_TP_DELAY = plugin.getConfig().getBoolean("visit-tp-delay", false);
		FAST_KILL = plugin.getConfig().getBoolean("fast-kill", false);
		TELE_ON_FALL = plugin.getConfig().getBoolean("tele-on-fall", false);
		SPAWN_FROM_NETHER = plugin.getConfig().getBoolean("spawn-from-nether", false);	
		
		// getList returns null for a missing key, so code that reads these four lists must allow
		// for null.
		ALLOWED_ITEM_LIST = (List<String>) plugin.getConfig().getList("allowed-list");
		BLOCKED_ITEM_LIST = (List<String>) plugin.getConfig().getList("blocked-list");
		IGNORED_BLOCK_LIST = (List<String>) plugin.getConfig().getList("ignored-list");
		IGNORED_INV_CLEAR = (List<String>) plugin.getConfig().getList("ignored-inventory-list");
		// getStringList returns an empty list instead of null when the key is missing, so these
		// six lists are never null after this call.
		IGNORED_RANK_LIST = plugin.getConfig().getStringList("ignored-rank-list");
		HELPER_ALLOWED = plugin.getConfig().getStringList("helper-allowed");
		CMDS_ON_CREATE = plugin.getConfig().getStringList("on-create");
		CMDS_ON_DELETE = plugin.getConfig().getStringList("on-delete");
		CMDS_ON_CREATE_CONSOLE = plugin.getConfig().getStringList("on-create-console");
		CMDS_ON_DELETE_CONSOLE = plugin.getConfig().getStringList("on-delete-console");
		// Read as a raw int with no lower bound check. Code that divides by it depends on the
		// configured value not being zero.
		LEVEL_DIVIDER = plugin.getConfig().getInt("level-divider", 1);
		RELOAD_TIME = plugin.getConfig().getInt("reload-time", 30);
		
		// Values of 1 or below are replaced with 30. For example, 1 becomes 30, 0 and -5 also
		// become 30, and 2 is kept as 2.
		if(RELOAD_TIME <= 1){
			RELOAD_TIME = 30;
		}
		
		// Looks the material up by its legacy numeric id. An id with no match returns null, and
		// the check below replaces it with AIR.
		WORLD_BLOCK = Material.getMaterial(plugin.getConfig().getInt("world-block-id", 0));
		if (WORLD_BLOCK == null)
			WORLD_BLOCK = Material.AIR;
		
		REMOVE_CHEST_SHOPS = plugin.getConfig().getBoolean("remove-chest-shops", false);
		REMOVE_LOCKETTE = plugin.getConfig().getBoolean("remove-lockette", false);
		
		BLOCK_VERTICAL_FLOW = plugin.getConfig().getBoolean("block-vertical-flow", false);
		SET_HOME = plugin.getConfig().getBoolean("set-home", false);
		
		// Each database setting falls back independently, so a partial database section mixes
		// configured values with these fallbacks.
		mysql_host 	= plugin.getConfig().getString("database.host", "localhost");
		mysql_port 	= plugin.getConfig().getString("database.port", "3306");
		mysql_user 	= plugin.getConfig().getString("database.user", "renvevel");
		mysql_pass 	= plugin.getConfig().getString("database.pass", "password");
		mysql_base 	= plugin.getConfig().getString("database.base", "renvevel");
		mysql_table = plugin.getConfig().getString("database.table", "island_stats");		
		// getBoolean turns the primitive into the boxed mysql_ssl field, so after this call the
		// field is never null.
		mysql_ssl 	= plugin.getConfig().getBoolean("database.useSSL", false);
	}
	
	/**
	 * Uses an exact, case-sensitive List.contains match on the node string. Before setupDefaults,
	 * HELPER_ALLOWED is null and this call throws. After it, a missing "helper-allowed" key gives
	 * an empty list, so every node returns false.
	 */
	public static boolean isHelperAllowed(String node){
		return HELPER_ALLOWED.contains(node);
	}
}
