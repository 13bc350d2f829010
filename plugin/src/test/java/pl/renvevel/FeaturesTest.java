/*
 * Drives the plug-in on a stub server. Each test starts it with config key/value pairs, feeds
 * console and player commands through run, and checks both the joined output text and the
 * plug-in's objects. restart reloads from the saved files, so assertions made after it show what
 * persisted.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import pl.renvevel.api.RenveVelApi;
import pl.renvevel.entity.SimpleIsland;

/**
 * J17 challenges, J19 placeholders, J20 holograms, J21 the public API.
 */
class FeaturesTest extends ServerTest {

	/**
	 * The real server loads the plug-in anew on each start; this JVM keeps the instance that
	 * HoloSpawn took first, so it is dropped before each start.
	 */
	private void startHolo(Object... settings) throws Exception {
		Field f = HoloSpawn.class.getDeclaredField("plugin");
		f.setAccessible(true);
		f.set(null, null);
		// The next start must not find a server still running from an earlier start in the same
		// test.
		if (server != null) server.stop();
		start(settings);
	}

	private String owner1AndHelper() {
		// Leaves owner1 owning cell 0-0 with helper1 as a member, and nobody online without any
		// island.
		return run("join owner1", "join helper1", "join nobody", "/islandev create default owner1", "/islandev add owner1 helper1");
	}

	@Test
	void challenges() throws Exception {
		// ids 1..11: page 0 holds 1 to 10 in number order, page 1 holds 11
		List<Object> settings = new ArrayList<Object>();
		// Challenges 1 and 2 keep their defaults; 3 to 11 are added by name only.
		for (int id = 3; id <= 11; id++) {
			settings.add("challenges." + id + ".name");
			settings.add("C" + id);
		}
		start(settings.toArray());
		run("join owner1", "/islandev create default owner1");
		String out = run("owner1 /challenges", "owner1 /challenges list", "owner1 /challenges complete 1");
		assertTrue(out.contains("[owner1] /challenges list [page] - list challenges"), out);
		// Counts occurrences: with limit -1, split keeps trailing empty parts, so two messages
		// give three parts. Both list and complete are refused until the permissions are given.
		assertEquals(2, out.split("You do not have permission.", -1).length - 1, out);
		run("perm owner1 renvevel.challenges.list", "perm owner1 renvevel.challenges.complete");
		out = run("owner1 /challenges list");
		assertTrue(out.contains("[not done] #1 Cobble collector - Bring 16 cobblestone") && out.contains("#10 C10"), out);
		assertFalse(out.contains("#11"), out);
		out = run("owner1 /challenges list 1");
		assertTrue(out.contains("Challenges, page 1:") && out.contains("#11 C11") && !out.contains("#2 "), out);

		out = run("give owner1 COBBLESTONE 10", "owner1 /challenges complete 1", "inv owner1");
		// 10 is short of the 16 required, so nothing is taken.
		assertTrue(out.contains("You do not have the required items.") && out.contains("COBBLESTONE x 10"), out);
		out = run("give owner1 COBBLESTONE 60", "owner1 /challenges complete 1", "inv owner1");
		assertTrue(out.contains("[owner1] Challenge Cobble collector completed!"), out);
		// 10 plus 60 is 70; taking 16 leaves 54, held as 48 and 6, and the reward adds 4 iron
		// ingots.
		assertTrue(out.contains("inv owner1: COBBLESTONE x 48, COBBLESTONE x 6, IRON_INGOT x 4"), out);
		out = run("owner1 /challenges complete 1", "inv owner1");
		// The newline after the ingots shows that the repeat gave no second reward.
		assertTrue(out.contains("You have already completed this challenge.") && out.contains("IRON_INGOT x 4\n"), out);
		out = run("owner1 /challenges complete 99", "owner1 /challenges complete x1");
		// A number with no challenge and a non-number give the same message.
		assertEquals(2, out.split("Unknown challenge id.", -1).length - 1, out);
		out = run("owner1 goto world 0 64 0", "give owner1 BREAD 8", "owner1 /challenges complete 2");
		assertTrue(out.contains("You are not in the island world."), out);

		// Completion of challenge 1 must come back from the saved data.
		restart();
		out = run("join owner1", "perm owner1 renvevel.challenges.list", "owner1 /challenges list");
		assertTrue(out.contains("[done] #1 Cobble collector") && out.contains("[not done] #2 Farmer"), out);
	}

	@Test
	void placeholders() throws Exception {
		start();
		owner1AndHelper();
		// With party limits 3 and 7, owner1 gets 7; nobody's party permission shows nowhere,
		// because nobody has no island.
		run("perm owner1 renvevel.limit.party.3", "perm owner1 renvevel.limit.party.7", "perm owner1 renvevel.limit.home.2",
				"perm helper1 renvevel.limit.home.5", "perm nobody renvevel.limit.party.4", "setblock RenveVel 10 30 10 DIAMOND_BLOCK",
				"/islandev calc owner1", "/islandev lock owner1", "/islandev open owner1");
		SimpleIsland island = RenveVel.getInstance().getPlayerIsland("owner1");
		// Written straight into the live list, so the name must already be lowercase.
		island.getBlockedPlayers().add("bad1");
		String date = new SimpleDateFormat(Config.DATE_FORMAT).format(island.getCreateTime());
		String all = "{iw_points}|{iw_level}|{iw_position}|{iw_size}|{iw_schematic}|{iw_spacing}|{iw_members}|{iw_blocked}|{iw_locked}"
				+ "|{iw_purgeprotected}|{iw_visitblocked}|{iw_created}|{iw_opened}|{iw_last_login}|{iw_spawn_animals}|{iw_spawn_mobs}"
				+ "|{iw_limit_party}|{iw_limit_home}";
		String p = island.getPoints() + "|" + island.getLevel();
		assertTrue(island.getPoints() >= 50);
		// Cell 0-0 with spacing 1 leaves blocks 1 to 98 on each axis, hence 98x98; the last login
		// matches the creation date.
		assertEquals(p + "|0x0|98x98|default|1|helper1|bad1|true|false|false|" + date + "|OPENED|" + date + "|true|true|7|2",
				run("placeholder owner1 " + all).trim());
		// A helper gets the island's shared values but blanks for size, schematic and spacing,
		// party limit 0, and its own home limit of 5.
		assertEquals(p + "|0x0||||helper1|bad1|true|false|false|" + date + "|OPENED|" + date + "|true|true|0|5",
				run("placeholder helper1 " + all).trim());
		// Without an island, points and level read 0 and everything else is blank.
		assertEquals("0|0||||||||||||||||", run("placeholder nobody " + all).trim());
	}

	@Test
	void holograms() throws Exception {
		startHolo("holo-spawns.enabled", true, "holo-spawns.text", "Welcome", "holo-spawns.item", "DIAMOND");
		assertEquals("no holograms", run("holograms").trim());
		run("join owner1", "join owner2", "/islandev create default owner1", "/islandev create default owner2");
		String out = run("holograms");
		// Each hologram sits half a block into the home block and one block above it. The second
		// island is one cell, 100 blocks, further along z.
		assertTrue(out.contains("hologram at RenveVel 52.5 23.0 54.5: Welcome | ITEM:DIAMOND"), out);
		assertTrue(out.contains("hologram at RenveVel 52.5 23.0 154.5: Welcome | ITEM:DIAMOND"), out);

		// at start, from the dat files; with no text and no known item the fallback line
		startHolo("holo-spawns.text", "", "holo-spawns.item", "NOTHING");
		out = run("holograms");
		assertTrue(out.contains("52.5 23.0 54.5: - Spawn -") && out.contains("52.5 23.0 154.5: - Spawn -"), out);
		out = run("join owner1", "/islandev delete owner1", "holograms");
		// Deleting owner1 removes its hologram at once.
		assertFalse(out.contains(" 54.5:"), out);
		assertTrue(out.contains("52.5 23.0 154.5: - Spawn -"), out);

		startHolo("holo-spawns.enabled", false);
		// When disabled, no hologram appears, although owner2's island is still stored.
		assertEquals("no holograms", run("holograms").trim());
	}

	@Test
	void api() throws Exception {
		start();
		owner1AndHelper();
		assertTrue(RenveVelApi.isInitialized());
		// Lookups ignore case.
		assertTrue(RenveVelApi.haveIsland("Owner1"));
		assertFalse(RenveVelApi.haveIsland("helper1") || RenveVelApi.haveIsland("nobody"));
		assertTrue(RenveVelApi.isHelpingIsland("helper1"));
		assertFalse(RenveVelApi.isHelpingIsland("owner1") || RenveVelApi.isHelpingIsland("nobody"));

		// Points are calculated before the diamond block is placed, so the stored value leaves it
		// out.
		run("/islandev calc owner1", "setblock RenveVel 10 30 10 DIAMOND_BLOCK");
		long stored = RenveVel.getInstance().getPlayerIsland("owner1").getPoints();
		assertTrue(stored > 0);
		assertEquals(stored, RenveVelApi.getPoints("owner1", false, false));
		// The third flag counts anew and picks up the diamond block, worth 50. The second flag
		// lets a helper reach the island, and -1 means no island was found.
		assertEquals(stored + 50, RenveVelApi.getPoints("owner1", false, true));
		assertEquals(stored, RenveVelApi.getPoints("helper1", true, false));
		assertEquals(-1, RenveVelApi.getPoints("helper1", false, false));
		assertEquals(-1, RenveVelApi.getPoints("nobody", true, true));

		assertArrayEquals(new String[] { "helper1" }, RenveVelApi.getMembers("owner1", false));
		assertArrayEquals(new String[] { "helper1" }, RenveVelApi.getMembers("helper1", true));
		assertNull(RenveVelApi.getMembers("helper1", false));
		assertNull(RenveVelApi.getMembers("nobody", true));

		// The coordinates are the island's home, 52, 22, 54.
		assertArrayEquals(new int[] { 52, 22, 54 }, RenveVelApi.getIslandCoords("owner1", false));
		assertArrayEquals(new int[] { 52, 22, 54 }, RenveVelApi.getIslandCoords("helper1", true));
		assertNull(RenveVelApi.getIslandCoords("helper1", false));
		assertNull(RenveVelApi.getIslandCoords("nobody", true));

		World isle = Bukkit.getWorld("RenveVel");
		Player owner = Bukkit.getPlayerExact("owner1"), helper = Bukkit.getPlayerExact("helper1");
		// x 98 is the last column inside cell 0-0 with spacing 1.
		Location inside = new Location(isle, 98, 30, 1);
		assertTrue(RenveVelApi.canBuildOnLocation(owner, inside, false));
		// helper1 may build there only when the third argument is true.
		assertTrue(RenveVelApi.canBuildOnLocation(helper, inside, true));
		assertFalse(RenveVelApi.canBuildOnLocation(helper, inside, false));
		assertFalse(RenveVelApi.canBuildOnLocation(Bukkit.getPlayerExact("nobody"), inside, true));
		// the spacing, the next cell and the same place in another world are outside
		assertFalse(RenveVelApi.canBuildOnLocation(owner, new Location(isle, 99, 30, 50), false));
		assertFalse(RenveVelApi.canBuildOnLocation(owner, new Location(isle, 50, 30, 150), false));
		assertFalse(RenveVelApi.canBuildOnLocation(owner, new Location(Bukkit.getWorld("world"), 50, 30, 50), false));

		server.stop();
		// Stopping the server leaves the API uninitialised.
		assertFalse(RenveVelApi.isInitialized());
	}
}
