/*
 * Checks island point calculation, the rank read from a database table, point removal, and purging
 * of islands by age or by points, comparing console output with the table and the plug-in's island
 * map. sql and table open their own connections to the database the plug-in uses, so tests can
 * seed and read rows on their own. startWithTable points the plug-in at test_points and empties
 * it, so each such test starts with no rows. A purge continues after its command returns, so tests
 * end the batch with a wait line before checking results.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import pl.renvevel.entity.SimpleIsland;

/**
 * J9 points, J10 rank and J11 purge, with the points in MariaDB table test_points.
 */
class PointsTest extends ServerTest {

	/**
	 * All statements share one connection; the first failing one throws and the rest are skipped.
	 */
	private void sql(String... lines) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/renvevel?useSSL=false", "renvevel", "password");
				Statement st = con.createStatement()) {
			for (String line : lines) st.executeUpdate(line);
		}
	}

	/**
	 * Renders rows as player=points, sorted by player and joined by spaces, or an empty string
	 * when the table is empty.
	 */
	private String table() throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/renvevel?useSSL=false", "renvevel", "password");
				Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT player, points FROM test_points ORDER BY player")) {
			while (rs.next()) rows.append(rs.getString(1)).append('=').append(rs.getLong(2)).append(' ');
		}
		return rows.toString().trim();
	}

	/**
	 * database.table is prepended so the caller's pairs follow it, and the table is emptied after
	 * start so rows from an earlier test never show up.
	 */
	private void startWithTable(Object... settings) throws Exception {
		Object[] all = new Object[settings.length + 2];
		all[0] = "database.table";
		all[1] = "test_points";
		System.arraycopy(settings, 0, all, 2, settings.length);
		start(all);
		sql("DELETE FROM test_points");
	}

	/**
	 * Returns the first capture group and fails the test when the pattern is not found.
	 */
	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex + " in " + text);
		return m.group(1);
	}

	@Test
	void calcStoresWhatCalcDebugLists() throws Exception {
		// Settings give an unlisted block 0.5, id 3 (DIRT) 0.4, stone with data 0 a score of 7,
		// and level as points divided by 2.
		startWithTable("material-default", 0.5, "material-points.3", 0.4, "material-points.1:0", 7, "level-divider", 2);
		run("join owner1", "/islandev create default owner1", "setblock RenveVel 10 30 10 WOOL:14", "setblock RenveVel 11 30 10 WOOL:3",
				"setblock RenveVel 12 30 10 STONE", "setblock RenveVel 13 30 10 DIAMOND_BLOCK");
		String debug = run("/islandev calcdebug owner1");
		assertTrue(debug.contains("WOOL(35:14), count: 1, points: 3.00"), debug);
		// WOOL:3 matches neither 35:3 nor 35, so it falls to the 0.5 default; material-points.3 is
		// id 3, not data 3.
		assertTrue(debug.contains("WOOL(35:3), count: 1, points: 0.50"), "id:data, id, then material-default: " + debug);
		assertTrue(debug.contains("STONE(1), count: 1, points: 7.00"), "id:0 before id: " + debug);
		// 64 dirt at 0.4 each give 25.60.
		assertTrue(debug.contains("DIRT(3), count: 64, points: 25.60"), debug);
		assertTrue(debug.contains("DIAMOND_BLOCK(57), count: 1, points: 50.00"), debug);
		// The debug total is a decimal; calc must report it truncated to a long and the level as
		// total / 2.
		long total = (long) Double.parseDouble(find("Points: (\\S+)", debug));
		String calc = run("/islandev calc owner1");
		assertTrue(calc.contains("Island of owner1: points " + total + ", level " + total / 2), calc);
		SimpleIsland island = RenveVel.getInstance().getPlayerIsland("owner1");
		assertEquals(total, island.getPoints());
		assertEquals(total / 2, island.getLevel());
		// calc also writes the owner's row to the table.
		assertEquals("owner1=" + total, table());
	}

	@Test
	void calcFollowsHelpersAndRefusesOthers() throws Exception {
		startWithTable();
		run("join owner1", "join helper1", "op helper1", "join p2", "/islandev create default owner1", "/islandev add owner1 helper1");
		// Naming a member resolves to the owner's island.
		assertTrue(run("/islandev calc helper1").contains("Island of owner1: points 100, level 100"));
		assertTrue(run("helper1 /islandev calc").contains("[helper1] Island of owner1: points 100"), "own name by default");
		assertTrue(run("/islandev calc nobody").contains("Player nobody doesn't exists"));
		assertTrue(run("/islandev calcdebug p2").contains("Player p2 doesn't have island"));
		assertTrue(run("p2 /islandev calc owner1").contains("[p2] You do not have permission."));
		// Only the owner's row is written, never the helper's.
		assertEquals("owner1=100", table());
	}

	@Test
	void rankReadsTheTableOnlyWhenOld() throws Exception {
		// ignored-rank-list hides 'Admin' in any case, and reload-time keeps the rank cached
		// between reads.
		startWithTable("ignored-rank-list", List.of("Admin"), "reload-time", 5);
		sql("INSERT INTO test_points VALUES ('alpha', 5), ('beta', 30), ('gamma', 12), ('admin', 99)");
		String out = run("/islandev rank");
		// Ranks are sorted by points, highest first, and the admin row is left out.
		assertTrue(out.contains("Island rank:\n#1 beta : 30\n#2 gamma : 12\n#3 alpha : 5\n"), out);
		assertFalse(out.contains("admin"), "ignored, whatever the case: " + out);
		assertTrue(out.contains("Last update: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())), out);
		sql("INSERT INTO test_points VALUES ('delta', 50)");
		// delta is inserted after the first read, so it must stay hidden until rankreload.
		assertFalse(run("/islandev rank").contains("delta"), "read again only after reload-time");
		assertTrue(run("/islandev rankreload").contains("Rank reloaded"));
		assertTrue(run("/islandev rank").contains("#1 delta : 50"));
		// 'Beta' removes the row stored as 'beta', so the name is matched regardless of case.
		assertTrue(run("/islandev removepoints Beta").contains("Points removed"));
		assertEquals("admin=99 alpha=5 delta=50 gamma=12", table());
		assertTrue(run("/islandev removepoints").contains("/islandev removepoints <playerName>"));
		assertTrue(run("/islandev ranktruncate").contains("Rank truncated"));
		assertEquals("", table());
		out = run("/islandev rank");
		assertFalse(out.contains("#1"), out);
	}

	@Test
	void rankWithoutDatabaseIsNotUpdated() throws Exception {
		// Port 1 makes the database unreachable, and both commands must answer without an error.
		start("database.port", "1");
		String out = run("/islandev rank", "/islandev rankreload");
		// split with limit -1 keeps trailing empty parts, so two occurrences give three pieces and
		// a count of 2.
		assertEquals(2, out.split("Rank is not updated.", -1).length - 1, out);
		assertFalse(out.contains("Island rank:") || out.contains("Error") || out.contains("Exception"), out);
	}

	@Test
	void purgeDeletesOldUnprotectedIslands() throws Exception {
		start("purge-check-members", true);
		for (int i = 1; i <= 5; i++) run("join owner" + i, "/islandev create default owner" + i, "quit owner" + i);
		// owner1 at 10 is newer than the 30 limit, and owner3 at 40 is protected; owner2 and
		// owner4 are the ones expected to go.
		run("lastplayed owner1 10", "lastplayed owner2 40", "lastplayed owner3 40", "lastplayed owner4 40", "/islandev purgeprotect owner3");
		// owner5 is old, but helper5 has just joined its party, and purge-check-members keeps the
		// island for that active member.
		run("lastplayed owner5 40", "join helper5", "/islandev add owner5 helper5");
		// The second purge and purgebyrank arrive while the first runs and only report progress,
		// which gives the two progress lines; wait lets the purge finish.
		String out = run("/islandev purge 30", "/islandev purge 30", "/islandev purgebyrank 5", "wait 3");
		assertTrue(out.contains("Purge started, 2 islands to delete\nPurge in progress\nPurge in progress\nPurge finished, deleted 2 islands"), out);
		RenveVel plugin = RenveVel.getInstance();
		assertNotNull(plugin.getPlayerIsland("owner1"));
		assertNotNull(plugin.getPlayerIsland("owner3"));
		assertNull(plugin.getPlayerIsland("owner2"));
		assertNull(plugin.getPlayerIsland("owner4"));
		assertNotNull(plugin.getPlayerIsland("owner5"), "kept for its active member");
		// The run call is evaluated first, so the stats and info output is only used as the
		// failure message.
		assertTrue(plugin.isOnDeleteList("0-1") && plugin.isOnDeleteList("0-3"), run("/islandev stats", "/islandev info owner1", "/islandev info owner3"));
		assertFalse(RenveVel.purgeInProgress);
	}

	@Test
	void purgeByRankDeletesUnprotectedIslandsBelowThePoints() throws Exception {
		startWithTable();
		for (int i = 1; i <= 4; i++) run("join owner" + i, "/islandev create default owner" + i);
		// owner1 never calculated, owner2 at 100, owner3 at 150, owner4 protected
		run("setblock RenveVel 5 30 205 DIAMOND_BLOCK", "/islandev calc owner2", "/islandev calc owner3", "/islandev purgeprotect owner4");
		assertTrue(run("/islandev purgebyrank abc").contains("/islandev purgebyrank <points>"));
		// Below 120: owner1, never calculated, and owner2 at 100 go; owner4 is protected.
		String out = run("/islandev purgebyrank 120", "wait 3");
		assertTrue(out.contains("Purge started, 2 islands to delete") && out.contains("Purge finished, deleted 2 islands"), out);
		assertEquals(Set.of("owner3", "owner4"), RenveVel.getInstance().getIsleList().keySet());
	}

	@Test
	void purgeBreakAndRefusals() throws Exception {
		start();
		for (int i = 1; i <= 3; i++) run("join owner" + i, "/islandev create default owner" + i, "quit owner" + i, "lastplayed owner" + i + " 40");
		assertTrue(run("/islandev purgebreak").contains("Purge in not in progress"));
		assertTrue(run("/islandev purge 0").contains("Days should be higher than 0"));
		assertTrue(run("/islandev purge x").contains("/islandev purge <days>"));
		// The break arrives right after the start; one island is deleted before it takes effect,
		// leaving 2.
		String out = run("/islandev purge 30", "/islandev purgebreak");
		assertTrue(out.contains("Purge started, 3 islands to delete") && out.contains("Trying to break purge"), out);
		assertTrue(out.contains("Purge stopped, deleted 1 islands"), out);
		assertEquals(2, RenveVel.getInstance().getIsleList().size());
		assertFalse(RenveVel.purgeInProgress || RenveVel.breakPurge);
		// Both flags are cleared by the break, so a new purge counts the remaining 2.
		assertTrue(run("/islandev purge 30").contains("Purge started, 2 islands to delete"), "a new purge runs after a break");
		// Lets the purge finish before the server stops.
		run("wait 3");
	}
}
