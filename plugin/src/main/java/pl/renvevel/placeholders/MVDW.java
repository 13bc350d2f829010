/*
 * Registers MVdWPlaceholderAPI placeholders that turn the requesting player's island data into
 * text. The constructor stores the plugin in a static field that init and every replacer read, so
 * an instance must be built before init runs. init registers nothing unless the MVdWPlaceholderAPI
 * plugin is enabled, and otherwise registers one anonymous replacer per placeholder. Most
 * replacers use the player's own island first and then the island they help on. With no island
 * they return "0" for numeric placeholders or an empty string for the rest.
 */
package pl.renvevel.placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class MVDW {

	/**
	 * Static, so it is shared by init and by all the anonymous replacers; it holds whatever the
	 * most recent constructor call passed in.
	 */
	private static RenveVel plugin;

	/**
	 * Only assigns the static plugin reference, so each new instance replaces the one every
	 * registered replacer uses.
	 */
	public MVDW(RenveVel plug){
		plugin = plug;
	}

	public static void init(){
		// The check is by plugin name, so when MVdWPlaceholderAPI is missing or disabled init
		// returns without registering anything.
		if (Bukkit.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")){

			// Island points
			PlaceholderAPI.registerPlaceholder(plugin, "iw_points", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					// Lookup order shared by most replacers below: the island the player owns, and
					// only if that is null the island they help on.
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Numeric placeholders give "0" instead of an empty string when the player
						// has no island, so the output always reads as a number.
						return String.valueOf(island.getPoints());
					} else return "0";
				}
			});

			// Island level
			PlaceholderAPI.registerPlaceholder(plugin, "iw_level", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						return String.valueOf(island.getLevel());
					} else return "0";
				}
			});

			// Island Position
			PlaceholderAPI.registerPlaceholder(plugin, "iw_position", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Joins the island's X and Z with "x", so X 100 and Z -200 give
						// "100x-200".
						return island.getX() + "x" + island.getZ();
					} else return "";
				}
			});

			// Island Size
			PlaceholderAPI.registerPlaceholder(plugin, "iw_size", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					// Unlike most placeholders here there is no fallback to the helping island, so
					// helpers get an empty string.
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island!=null){
						// The usable size is the configured island size minus the spacing on both
						// sides. For example ISLE_SIZE 200 with spacing 10 gives 200 - 20 = 180,
						// shown as "180x180".
						int isSize = Config.ISLE_SIZE - (2*island.getRegionSpacing());
						return isSize + "x" + isSize;
					} else return "";
				}
			});

			// Island Schematic
			PlaceholderAPI.registerPlaceholder(plugin, "iw_schematic", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					// A null schematic and an empty schematic both give an empty string. Only the
					// player's own island is checked.
					if (island!=null && island.getSchematic()!=null && !island.getSchematic().isEmpty()){
						return island.getSchematic();
					} else return "";
				}
			});

			// Island Spacing
			PlaceholderAPI.registerPlaceholder(plugin, "iw_spacing", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					// Own island only, with no fallback to the helping island.
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island!=null){
						return String.valueOf(island.getRegionSpacing());
					} else return "";
				}
			});

			// Members Names
			PlaceholderAPI.registerPlaceholder(plugin, "iw_members", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());
					List<String> members;

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						members = island.getMembers();
						// A null or empty member list gives an empty string; otherwise the names
						// are joined with a comma and a space, so ["a", "b"] gives "a, b".
						if (members!=null && !members.isEmpty()){
							return StringUtils.join(members.toArray(), ", ");
						} else return "";
					} else return "";
				}
			});

			// Blocked Names
			PlaceholderAPI.registerPlaceholder(plugin, "iw_blocked", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());
					List<String> blocked;

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						blocked = island.getBlockedPlayers();
						// Same null or empty handling and joining as the members placeholder,
						// applied to the blocked players list.
						if (blocked!=null && !blocked.isEmpty()){
							return StringUtils.join(blocked.toArray(), ", ");
						} else return "";
					} else return "";
				}
			});

			// Island Lock
			PlaceholderAPI.registerPlaceholder(plugin, "iw_locked", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Concatenating with "" turns the boolean into "true" or "false".
						return island.isLocked()+"";
					}else return "";
				}	
			});

			// Island Purge Protection
			PlaceholderAPI.registerPlaceholder(plugin, "iw_purgeprotected", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						return island.isPurgeProtected()+"";
					}else return "";
				}	
			});

			// Island Visits Block
			PlaceholderAPI.registerPlaceholder(plugin, "iw_visitblocked", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						return island.isVisitBlocked()+"";
					}else return "";
				}	
			});

			// Creation Time
			PlaceholderAPI.registerPlaceholder(plugin, "iw_created", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());
					// This default formatter is replaced whenever an island is found. When
					// SimpleDateFormat rejects Config.DATE_FORMAT, the fixed "yyyy-MM-dd HH:mm"
					// pattern is used instead.
					SimpleDateFormat date = new SimpleDateFormat();

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						try { date = new SimpleDateFormat(Config.DATE_FORMAT); }
						catch (Exception e) { date = new SimpleDateFormat("yyyy-MM-dd HH:mm"); }
						// A time of zero or less counts as unset and shows an empty string.
						// Otherwise the long is boxed to a Long, which SimpleDateFormat formats as
						// epoch milliseconds.
						if (island.getCreateTime()>0) return date.format(island.getCreateTime());
						else return "";
					} else return "";
				}
			});

			// Island Open Status
			PlaceholderAPI.registerPlaceholder(plugin, "iw_opened", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Rendered through string concatenation, so the output is whatever
						// getOpenStatus's value prints as.
						return island.getOpenStatus()+"";
					}else return "";
				}	
			});

			// Last Login Time
			PlaceholderAPI.registerPlaceholder(plugin, "iw_last_login", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());
					// Built the same way as the creation-time formatter, so a bad or missing
					// configured pattern falls back to the same fixed pattern.
					SimpleDateFormat date = new SimpleDateFormat();

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						try { date = new SimpleDateFormat(Config.DATE_FORMAT); }
						catch (Exception e) { date = new SimpleDateFormat("yyyy-MM-dd HH:mm"); }
						// Uses the owner's login time even when the island came from the helping
						// lookup, so a helper sees the owner's last login.
						if (island.getOwnerLoginTime()>0) return date.format(island.getOwnerLoginTime());
						else return "";
					} else return "";
				}
			});

			// Animals Spawn
			PlaceholderAPI.registerPlaceholder(plugin, "iw_spawn_animals", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Output is the string form of the island's animal spawn setting, with an
						// empty string when the player has no island.
						return island.getAnimalsSpawn()+"";
					}else return "";
				}	
			});

			// Mobs Spawn
			PlaceholderAPI.registerPlaceholder(plugin, "iw_spawn_mobs", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						return island.getMobsSpawn()+"";
					}else return "";
				}	
			});

			// Party Limit
			PlaceholderAPI.registerPlaceholder(plugin, "iw_limit_party", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// The island lookup only decides whether anything is shown; the limit
						// itself comes from the plugin for the player, not from the island.
						return plugin.getPartyLimit(event.getPlayer())+"";
					}else return "";
				}	
			});

			// Homes Limit
			PlaceholderAPI.registerPlaceholder(plugin, "iw_limit_home", new PlaceholderReplacer() {
				@Override
				public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
					SimpleIsland island = plugin.getPlayerIsland(event.getPlayer());

					if (island==null) island = plugin.getHelpingIsland(event.getPlayer());

					if (island!=null){
						// Same gating as the party limit: the island must exist, but the value is
						// the player's homes limit from the plugin.
						return plugin.getHomesLimit(event.getPlayer())+"";
					}else return "";
				}	
			});
		}
	}
}
