package pl.renvevel.api;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

/**
 * Static entry point over RenveVel.getInstance(); only isInitialized checks for a missing
 * instance, so callers should check it before using the other methods.
 */
public class RenveVelApi {
	
	private static RenveVel getPlugin() {
		return RenveVel.getInstance();
	}
	
	/**
	 * Checks if RenveVel is initialized
	 * @return true if RenveVel is initialized, false if not
	 */
	public static boolean isInitialized() {
		if (getPlugin() == null || !getPlugin().isLoaded()) return false;
		return true;
	}

	/**
	 * Checks if player has an island
	 * @param playername - islands owner
	 * @return true if player have island, false if not
	 */
	public static boolean haveIsland(String playername) {
		return getPlugin().haveIsland(playername);
	}

	/**
	 * Checks if player is helping at other island
	 * @param playername - helper player name to find
	 * @return true if player is helping, false if not
	 */
	public static boolean isHelpingIsland(String playername) {
		return getPlugin().isHelping(playername);
	}

	/**
	 * Returns points for island
	 * @param playername - islands owner or helper player name to find
	 * @param helping - true to search for island of helping player, also
	 * @param recalc - should recalculate points
	 * @return islands points, -1 if island not found
	 */
	public static long getPoints(String playername, boolean helping, boolean recalc) {
		// The owned island wins; the helped island is searched only when the player owns none and
		// helping is true.
		SimpleIsland is = getPlugin().getPlayerIsland(playername);
		if (is == null && helping) {
			is = getPlugin().getHelpingIsland(playername);
		}
		if (is == null) {
			return -1;
		} else {
			// recalc returns a freshly computed value instead of the stored points.
			if (recalc) {
				return getPlugin().calcIslandPoints(is);
			} else {
				return is.getPoints();
			}
		}
	}

	/**
	 * Returns members of island
	 * @param playername - islands owner or helper player name to find
	 * @param helping - true to search for island of helping player, also
	 * @return islands members names or null if island not found
	 */
	public static String[] getMembers(String playername, boolean helping) {
		SimpleIsland is = getPlugin().getPlayerIsland(playername);
		if (is == null && helping) {
			is = getPlugin().getHelpingIsland(playername);
		}
		if (is == null) {
			return null;
		} else {
			// Returns a new array built from the member list; null means only that no island was
			// found.
			return is.getMembers().toArray(new String[0]);
		}
	}
	
	/**
	 * Returns coords of island
	 * @param playername - islands owner or helper player name to find
	 * @param helping - true to search for island of helping player, also
	 * @return islands coords
	 */
	public static int[] getIslandCoords(String playername, boolean helping) {
		// Not-found handling and the array layout are left to the plugin.
		return getPlugin().getCoords(playername, helping);
	}
	
	/**
	 * Checks if player can build on defined location
	 * @param player - player to check
	 * @param loc - location for check
	 * @param helping - passed to the plugin's build check
	 * @return true if player can build on location, false if not
	 */
	public static boolean canBuildOnLocation(Player player, Location loc, boolean helping) {
		return getPlugin().canBuildOnLocation(player, loc, helping);
	}

}
