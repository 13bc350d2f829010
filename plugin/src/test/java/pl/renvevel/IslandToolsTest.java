/*
 * Tests admin commands that change island flags, region spacing, terrain, biomes, entities, signs
 * and debug switches, run on the stub server against islands made by create. Expected output is
 * often matched as one newline-joined block, so both message text and order matter. Flags are also
 * read back from the SimpleIsland objects and from Config fields.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import pl.renvevel.api.events.IslandCloseEvent;
import pl.renvevel.api.events.IslandOpenEvent;
import pl.renvevel.entity.SimpleIsland;

/**
 * J7 island flags, J8 liquid flow, J12 region spacing and pathway, J13 world tools, J16 debug switches.
 */
class IslandToolsTest extends ServerTest {

	/**
	 * Records open and close events in the order they arrive.
	 */
	public static class Seen implements Listener {
		/**
		 * Opens record the offline flag, so a normal open reads "open owner1 false".
		 */
		final List<String> events = new ArrayList<>();

		@EventHandler
		public void onOpen(IslandOpenEvent e) {
			events.add("open " + e.getOwner() + " " + e.isOffline());
		}

		@EventHandler
		public void onClose(IslandCloseEvent e) {
			events.add("close " + e.getOwner());
		}
	}

	/**
	 * Joins the player, builds an island from the default schematic and returns the stored object,
	 * which later commands change in place.
	 */
	private SimpleIsland create(String owner) {
		run("join " + owner, "/islandev create default " + owner);
		return RenveVel.getInstance().getPlayerIsland(owner);
	}

	private String block(int x, int y, int z) {
		return world().getBlockAt(x, y, z).getType().name();
	}

	private World world() {
		return Bukkit.getWorld("RenveVel");
	}

	@Test
	void islandFlagsChangeAndEventsFire() throws Exception {
		start();
		SimpleIsland island = create("owner1");
		SimpleIsland other = create("owner2");
		Seen seen = new Seen();
		// Registered after both islands exist, so only the commands below are counted.
		Bukkit.getPluginManager().registerEvents(seen, RenveVel.getInstance());
		String out = run("/islandev open owner1", "/islandev open owner1", "/islandev openoffline owner1", "/islandev openoffline owner1",
				"/islandev close owner1", "/islandev close owner1");
		// The second open and the second openoffline are refused, and openoffline switches an
		// already opened island to offline. The first close prints an empty line, and the second
		// finds nothing open.
		assertTrue(out.contains("Wyspa zostala otwarta.\nowner1`s island is already opened\nWyspa zostala otwarta w trybie offline.\n"
				+ "ERROR: owner1`s island is already opened offline\n\nowner1`s island is not opened"), out);
		// Only real state changes fire events: two opens and one close.
		assertEquals(List.of("open owner1 false", "open owner1 true", "close owner1"), seen.events);
		run("/islandev open owner1", "/islandev openoffline owner2");
		assertTrue(run("/islandev closeall").contains("All islands closed"));
		assertFalse(island.isStateAnyOpened() || other.isStateAnyOpened());
		// Five is the three above plus the two new opens; closeall adds no event.
		assertEquals(5, seen.events.size());

		out = run("/islandev visitblock owner1", "/islandev visitblock owner1", "/islandev purgeprotect owner1", "/islandev purgeprotect owner1");
		// Repeating each switch gives its "already" message and changes nothing.
		assertTrue(out.contains("Visits are blocked now\nVisits are blocked already\nIsland is now protected\nError: Island is already purge protected"), out);
		assertTrue(island.isVisitBlocked() && island.isPurgeProtected());
		out = run("/islandev visitallow owner1", "/islandev visitallow owner1", "/islandev purgeunprotect owner1", "/islandev purgeunprotect owner1",
				"/islandev visitclear");
		assertTrue(out.contains("Visits are allowed now\nVisits are allowed already\nIsland is now unprotected\n"
				+ "Error: Island is already purge UNprotected\nVisitlist cleared."), out);
		assertFalse(island.isVisitBlocked() || island.isPurgeProtected());
		// pvpflag changes the global Config.FLAG_PVP, not an island field.
		assertTrue(run("/islandev pvpflag on").contains("Pvp on islands enabled.") && Config.FLAG_PVP);
		assertTrue(run("/islandev pvpflag off").contains("Pvp on islands disabled.") && !Config.FLAG_PVP);
		// Applied to both islands, so the count is 2.
		assertTrue(run("/islandev changeallspawn false").contains("Changed spawn to false on 2 islands."));
		assertFalse(island.getAnimalsSpawn() || island.getMobsSpawn() || other.getMobsSpawn());
	}

	@Test
	void flagErrorsAndPermissions() throws Exception {
		start();
		create("owner1");
		String out = run("/islandev open nobody", "/islandev close", "/islandev purgeprotect nobody", "/islandev pvpflag maybe");
		assertTrue(out.contains("Player nobody doesn't exists") && out.contains("/islandev close <playerName> - Close player island")
				&& out.contains("Error: Invalid player, or player doesnt have island.") && out.contains("/islandev pvpflag <on|off>"), out);
		// pvpflag is guarded by the unprotect node, as the code says
		out = run("join p1", "perm p1 renvevel.islandev.pvpflag", "perm p1 renvevel.islandev.open", "p1 /islandev pvpflag on", "p1 /islandev open owner1");
		// The same player opens owner1's island, so the open node works as named.
		assertTrue(out.contains("[p1] You do not have permission.\n[p1] Wyspa zostala otwarta."), out);
		// The refused command left pvp off.
		assertFalse(Config.FLAG_PVP);
	}

	@Test
	void liquidLeavingTheIslandIsStopped() throws Exception {
		start();
		SimpleIsland island = create("owner1");
		// 98 is the last inner column of cell 0-0, and 99 lies in the one-block spacing.
		run("setblock RenveVel 98 30 50 WATER", "setblock RenveVel 99 30 60 WATER");
		// Flow from the inner area into the spacing is cancelled, while flow that stays inside
		// goes ahead.
		assertTrue(run("flow RenveVel 98 30 50 99 30 50").contains("flow cancelled"));
		assertTrue(run("flow RenveVel 98 30 50 97 30 50").contains("flowed"));
		// The cancelled flow left x 99 dry.
		assertEquals("AIR WATER", block(99, 30, 50) + " " + block(97, 30, 50));
		// flow that starts in the spacing, or in a cell without island, is left alone
		assertTrue(run("flow RenveVel 99 30 60 100 30 60").contains("flowed"));
		// Cell 1-0, starting at x 100, has no island.
		assertTrue(run("setblock RenveVel 150 30 50 WATER", "flow RenveVel 150 30 50 150 30 51").contains("flowed"));
		// with no spacing the border of the cell is the limit
		island.setRegionSpacing(0);
		// With spacing 0, x 99 is inside the island and x 100 is the next cell.
		assertTrue(run("flow RenveVel 98 30 50 99 30 50").contains("flowed"));
		assertTrue(run("flow RenveVel 99 30 50 100 30 50").contains("flow cancelled"));
		// Each call flips the flow setting, first to true and then back to false.
		assertTrue(run("/islandev toggleflow", "/islandev toggleflow").matches("(?s).*set to true.*set to false.*"));
	}

	@Test
	void extendLowersSpacingByStep() throws Exception {
		start("region-step", 4, "region-spacing", 10);
		SimpleIsland island = create("owner1");
		String out = run("/islandev extend owner1", "/islandev extend owner1", "/islandev extend owner1", "/islandev extend owner1 true",
				"/islandev extend owner1 true", "/islandev extend nobody");
		// Spacing 10 drops to 6 and then 2. A third step would go below 0 and is refused; the true
		// argument then forces it to 0, and at 0 even that is refused.
		assertTrue(out.contains("value: 6\nPlayer owner1's island extended, new region spacing value: 2\nError: You cannot extend owner1's island more, current spacing: 2, step: 4\n"
				+ "Player owner1's island extended, new region spacing value: 0\n"
				+ "Error: You cannot extend owner1's island more, current spacing: 0, step: 4\nError: Player nobody doesn't exists"), out);
		assertEquals(0, island.getRegionSpacing());
	}

	@Test
	void spacingValuesAndRefusals() throws Exception {
		start();
		SimpleIsland island = create("owner1");
		SimpleIsland other = create("owner2");
		// The default step of 0 turns extending off; the default spacing is 1.
		assertTrue(run("/islandev extend owner1").contains("Error: Region step = 0, extending disabled"));
		assertEquals(1, island.getRegionSpacing());
		assertTrue(run("/islandev changers owner1 0").contains("Region spacing changed to 0 on owner1 island."));
		assertEquals(0, island.getRegionSpacing());
		// changers refuses -1 and a player without an island; changeallrs refuses 0 and a
		// non-number.
		String out = run("/islandev changers owner1 -1", "/islandev changers nobody 3", "/islandev changeallrs 0", "/islandev changeallrs x");
		assertTrue(out.contains("Invalid region spacing value\nPlayer doesnt have island\nRegion spacing value lower than 0\nInvalid region spacing value"), out);
		assertEquals(0, island.getRegionSpacing());
		assertTrue(run("/islandev changeallrs 7").contains("Region spacing changed to 7 for all islands"));
		// 7 on each of the two islands sums to 14.
		assertEquals(14, island.getRegionSpacing() + other.getRegionSpacing());
	}

	@Test
	void clearSpacingAndPathway() throws Exception {
		start("ignored-list", List.of("BEDROCK", 5));
		create("owner1");
		// Spacing 5 makes the inner area 5 to 94 on each axis, so x 2 to 4 and z 97 lie in the
		// spacing.
		run("/islandev changers owner1 5", "setblock RenveVel 2 30 50 STONE", "setblock RenveVel 50 30 97 CHEST", "setblock RenveVel 3 30 50 BEDROCK",
				"setblock RenveVel 4 30 50 WOOD", "setblock RenveVel 5 30 50 STONE", "setblock RenveVel 1 0 1 STONE", "setblock RenveVel 100 30 50 STONE");
		assertTrue(run("/islandev clearspacing owner1").contains("Spacing on player's island cleared."));
		assertEquals("AIR AIR", block(2, 30, 50) + " " + block(50, 30, 97));
		// kept: ignored by name and by id (a YAML number), the inner area, y 0, the next cell
		assertEquals("BEDROCK WOOD STONE STONE STONE", String.join(" ", block(3, 30, 50), block(4, 30, 50), block(5, 30, 50), block(1, 0, 1),
				block(100, 30, 50)));

		// This stone sits where the pathway would go.
		run("setblock RenveVel 50 19 5 STONE");
		assertTrue(run("/islandev rebuildpathway owner1").contains("Pathway on player's island rebuilded."));
		// on the ring only, into air only
		assertEquals("GLASS GLASS GLASS STONE", String.join(" ", block(5, 19, 5), block(94, 19, 94), block(5, 19, 50), block(50, 19, 5)));
		// Columns 4, 6 and 95, just beside the ring, stay air.
		assertEquals("AIR AIR AIR", String.join(" ", block(4, 19, 50), block(6, 19, 50), block(95, 19, 50)));
		assertTrue(run("/islandev rebuildpathway nobody").contains("Player nobody doesn't exists"));
	}

	@Test
	void biomesEntitiesAndChunks() throws Exception {
		start();
		create("owner1");
		run("op owner1");
		assertTrue(run("owner1 /islandev biomeshow").contains("[owner1] Biome at your location: PLAINS"));
		assertTrue(run("/islandev biomeshow").contains("Cannot use that command from console!"));
		assertTrue(run("/islandev biomelist").contains("Biomes:\nOCEAN, PLAINS, DESERT"));
		assertTrue(run("/islandev biomeset owner1 desert").contains("Biome set to DESERT"));
		// The biome changes across the whole cell, 0 to 99, and stops at 100.
		assertEquals(List.of(Biome.DESERT, Biome.DESERT, Biome.PLAINS), List.of(world().getBiome(0, 0), world().getBiome(99, 99), world().getBiome(100, 99)));
		String out = run("/islandev biomeset owner1 nonsense", "/islandev biomeset owner1");
		assertTrue(out.contains("Incorrect biome") && out.contains("Usage: /islandev biomeset <playerName> <biome>"), out);

		// Four entities are spawned; the pig at 300, 30, 300 is the only one far from the island.
		run("spawn RenveVel DROPPED_ITEM 50 30 50", "spawn RenveVel ARROW 51 30 50", "spawn RenveVel PIG 52 30 50", "spawn RenveVel PIG 300 30 300");
		out = run("/islandev entitycount RenveVel");
		assertTrue(out.contains("Entity, count: 4") && out.contains("Player, count: 1"), out);
		assertTrue(run("owner1 /islandev entitycount").contains("[owner1] Entity, count: 4"));
		assertTrue(run("/islandev entitycount").contains("/islandev entitycount world"));
		assertTrue(run("/islandev cleardrop").contains("Removed 2 items from ground"));
		// Chunk 3, 3 covers x and z 48 to 63; after cleardrop it holds the pig at 52, 30, 50 and
		// owner1 at the home 52, 22, 54.
		assertTrue(run("/islandev chunkfind").contains("Chunk 3, 3 has 2 entities, island: owner1"));
		// the chunk with the player stays, the one of the far pig goes and takes its pig out of the count
		assertTrue(run("/islandev unload").contains("Unloaded 1 chunks"));
		assertTrue(run("/islandev entitycount RenveVel").contains("Entity, count: 1"));
		// Nothing is left to unload on the second call.
		assertTrue(run("/islandev unload").contains("Unloaded 0 chunks"));
	}

	@Test
	void blocksAndSignsRemovedFromTheCell() throws Exception {
		start();
		create("owner1");
		run("setblock RenveVel 10 200 10 DIAMOND_BLOCK", "setblock RenveVel 99 0 99 DIAMOND_BLOCK", "setblock RenveVel 100 30 10 DIAMOND_BLOCK");
		// Both blocks in the cell go, including the one at y 0 in the spacing, while the one in
		// the next cell stays.
		assertTrue(run("/islandev removeblock owner1 57").contains("Removed 2 blocks of id 57"));
		assertEquals("AIR DIAMOND_BLOCK", block(10, 200, 10) + " " + block(100, 30, 10));
		String out = run("/islandev removeblock owner1", "/islandev removeblock owner1 abc", "/islandev removeblock nobody 3");
		// A missing id and a non-number give the same message.
		assertTrue(out.contains("Provide a numeric block id\nProvide a numeric block id\nPlayer nobody doesn't have island"), out);

		run("sign RenveVel 20 30 20 Friend", "sign RenveVel 21 30 20 friend", "sign RenveVel 22 30 20 other", "sign RenveVel 120 30 20 Friend");
		// Without the true argument the match is case-sensitive, so only the sign reading Friend
		// goes.
		assertTrue(run("/islandev signsremove owner1 Friend").contains("Scheduled Signchecker\nRemoved 1 signs of Friend"));
		assertEquals("AIR SIGN_POST", block(20, 30, 20) + " " + block(21, 30, 20));
		// With true the case is ignored, so the sign reading friend goes; signs with other text
		// and the sign in the next cell stay.
		assertTrue(run("/islandev signsremove owner1 FRIEND true").contains("Removed 1 signs of FRIEND"));
		assertEquals("AIR SIGN_POST SIGN_POST", String.join(" ", block(21, 30, 20), block(22, 30, 20), block(120, 30, 20)));
		out = run("join friend", "/islandev add owner1 friend", "/islandev signsremove owner1 friend", "/islandev signsremove nobody x");
		// Signs of a current member are protected.
		assertTrue(out.contains("Cannot remove signs, friend is still island member.\nPlayer nobody doesn't have island."), out);
	}

	@Test
	void debugSwitches() throws Exception {
		start();
		create("owner1");
		// Without a name, the default switch is toggled.
		String out = run("/islandev toggledebug", "/islandev toggledebug island", "/islandev toggledebug Island");
		assertTrue(out.contains("Debug [default] is now set to true") && out.contains("Debug [island] is now set to true")
				&& out.contains("Debug [Island] is now set to false"), out);
		assertTrue(Config.ISDEBUG);
		assertFalse(Config.DEBUG);
		// the deleter switch makes breaknow tell what it did
		run("/islandev delete owner1");
		// With the deleter switch off, breaknow prints no [Deleter] line.
		assertFalse(run("/islandev breaknow 0-0").contains("[Deleter]"));
		assertTrue(run("/islandev toggledebug deleter").contains("Debug [deleter] is now set to true"));
		// The broken cell 0-0 is free again and can be given to owner2.
		run("join owner2", "/islandev create default owner2 0-0", "/islandev delete owner2");
		assertTrue(run("/islandev breaknow 0-0").contains("[Deleter] Island 0-0 broken and free again"));
		out = run("/islandev spawndebug", "/islandev spawndebug");
		assertTrue(out.contains("Spawn debug is now true\nSpawn debug is now false"), out);
		assertFalse(RenveVel.getInstance().getSpawnDebug());
		assertTrue(run("join p1", "p1 /islandev toggledebug").contains("[p1] You do not have permission."));
	}
}
