/*
 * Drives a running server through console lines and checks the plug-in's player features: island
 * homes and teleports, party membership with prefixed island chat, island locking against walking
 * and teleporting in, and island renaming when a tracked UUID joins under a new name. Each test
 * calls start, builds its base setup with island, then compares command output and positions
 * rendered as text by at and home. Steps within a test depend on where earlier steps left players
 * and which homes they set, so their order matters.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import pl.renvevel.entity.MyLocation;
import pl.renvevel.entity.SimpleIsland;

/**
 * Players: J4 homes and teleports, J5 party and island chat, J6 lock and move protection, J18 name
 * change on join.
 */
class PlayersTest extends ServerTest {

	/**
	 * Renders a player's exact position with double coordinates, so a centred block teleport shows
	 * as 52.5 22.0 54.5; the player must be online, since getPlayerExact returns null otherwise.
	 */
	private static String at(String name) {
		Location l = Bukkit.getPlayerExact(name).getLocation();
		return l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ();
	}

	/**
	 * Reads the home stored on the island object as block coordinates; an owner without an island
	 * makes getPlayerIsland return null, so this throws.
	 */
	private static String home(String owner) {
		MyLocation h = RenveVel.getInstance().getPlayerIsland(owner).getLocation();
		return h.getBlockX() + " " + h.getBlockY() + " " + h.getBlockZ();
	}

	/**
	 * Position expected after createspawn or any teleport to spawn, in the exact format that at
	 * produces.
	 */
	private static final String SPAWN = "RenveVel -100.0 151.0 -100.0";

	/** Owner1's island at 0-0, an op admin and spawn made by createspawn at -100 151 -100. */
	private String island(String... players) {
		// admin is opped before it runs createspawn at the end, and owner1's island is created
		// before the other players join, so owner1 holds the first island. All command output is
		// joined so callers can search it.
		StringBuilder out = new StringBuilder(run("join owner1", "join admin", "op admin", "/islandev create default owner1"));
		for (String p : players) out.append(run("join " + p));
		return out.append(run("admin /islandev createspawn")).toString();
	}

	@Test
	void homesAndTeleports() throws Exception {
		start();
		String out = island("member1");
		assertTrue(out.contains("[admin] Spawn created"), out);
		// createspawn is expected to move its sender onto the new spawn.
		assertEquals(SPAWN, at("admin"));
		assertEquals("STONE:0", run("getblock RenveVel -103 150 -97").trim());
		run("/islandev add owner1 member1");
		assertTrue(run("admin /islandev tp member1").contains("[admin] Teleported to member1 island."));
		// tp to a member lands on the default home, block 52 22 54 centred to .5;
		// homeCommandErrors reads the same 52 22 54 as the untouched home.
		assertEquals("RenveVel 52.5 22.0 54.5", at("admin"));
		assertTrue(run("admin /islandev tp owner1 list").contains("[admin] Available homes: "));
		assertTrue(run("admin /islandev tp owner1 home").contains("doesnt have 'home' home set."));

		// Stone under 60 31 60 makes that a valid standing spot, while cactus under 70 31 70 makes
		// that spot unsafe.
		run("setblock RenveVel 60 30 60 STONE", "setblock RenveVel 70 30 70 CACTUS", "admin goto RenveVel 60 31 60");
		assertTrue(run("admin /islandev sethome owner1").contains("[admin] Location changed."));
		assertEquals("60 31 60", home("owner1"));
		run("admin goto RenveVel 70 31 70");
		// A refused sethome must leave the earlier home at 60 31 60 in place.
		assertTrue(run("admin /islandev sethome owner1").contains("This location is not safe for a home."));
		assertEquals("60 31 60", home("owner1"));
		// fixhome resets the home to 50 22 50, not to the 52 22 54 default seen above.
		assertTrue(run("/islandev fixhome owner1").contains("Fixed home coords"));
		assertEquals("50 22 50", home("owner1"));

		run("owner1 goto RenveVel -100 151 -100", "member1 goto RenveVel -100 151 -100");
		// sendhome moves only the named player; member1 gets neither a teleport nor a message.
		out = run("/islandev sendhome owner1");
		assertTrue(out.contains("[owner1] An admin teleported you to your island.") && !out.contains("[member1]"), out);
		assertEquals("RenveVel 50.5 22.0 50.5", at("owner1"));
		// owner1 is moved away again so sendallhome has both players to bring back, which gives
		// the reported count of 2.
		run("owner1 goto RenveVel -100 151 -100");
		assertTrue(run("/islandev sendallhome owner1").contains("Teleported 2 players to island."));
		assertEquals("RenveVel 50.5 22.0 50.5", at("member1"));
		assertEquals(at("owner1"), at("member1"));

		// setspawn keeps the facing, which the spawn teleport (here: a member removed inside) uses.
		Bukkit.getPlayerExact("admin").teleport(new Location(Bukkit.getWorld("RenveVel"), -99.5, 151, -98.5, 90f, 15f));
		// The sender stood at -99.5 151 -98.5 and the reply gives -100, 151, -99, the floored
		// block coordinates.
		assertTrue(run("admin /islandev setspawn").contains("Changed RenveVel spawn location to: -100, 151, -99"));
		// member1 is still inside owner1's island from sendallhome, which is why removing it sends
		// it to spawn.
		run("/islandev remove member1");
		Location l = Bukkit.getPlayerExact("member1").getLocation();
		// Yaw 90 and pitch 15 come from setspawn, and the position is the block corner, not a
		// centred .5.
		assertEquals("RenveVel -100.0 151.0 -99.0 90.0 15.0", at("member1") + " " + l.getYaw() + " " + l.getPitch());
	}

	@Test
	void homeCommandErrors() throws Exception {
		start();
		island();
		// Each expected message only has to appear somewhere in the combined output; their order
		// is not checked.
		String out = run("/islandev tp owner1", "/islandev sethome owner1", "admin /islandev tp nobody", "admin /islandev tp",
				"/islandev fixhome admin", "/islandev sendhome zzz", "/islandev sendallhome admin");
		for (String s : new String[] { "Cannot use that command from console!", "Player nobody doesn't exists",
				"/islandev tp <playerName> <name|list>", "Player admin doesn't have island", "Player not online",
				"Player doesnt have island." }) {
			assertTrue(out.contains(s), s + " in " + out);
		}
		// A block at head height is not a safe home either.
		run("setblock RenveVel 60 30 60 STONE", "setblock RenveVel 60 32 60 STONE");
		assertTrue(run("admin goto RenveVel 60 31 60", "admin /islandev sethome owner1").contains("not safe"));
		// No sethome succeeded in this test, so the default home is unchanged.
		assertEquals("52 22 54", home("owner1"));
	}

	@Test
	void partyAndIslandChat() throws Exception {
		// chat-prefix '!' marks island chat, strict-party refuses adding an island owner to
		// another party, and inv-clear.remove clears items on removal, with DIAMOND excluded from
		// clearing.
		start("chat-prefix", "!", "strict-party", true, "inv-clear.remove", true, "ignored-inventory-list", List.of("DIAMOND"));
		island("owner2", "m1", "m2", "other");
		run("/islandev create default owner2");
		// The second and third adds must fail: owner2 owns an island under strict-party, and m1 is
		// already in owner1's party.
		String out = run("/islandev add owner1 m1", "/islandev add owner1 owner2", "/islandev add owner2 m1", "/islandev add owner1 m2");
		assertTrue(out.contains("[m1] An admin added you to owner1's island.") && out.contains("[owner1] An admin added m2 to your island."), out);
		assertTrue(out.contains("Player owner2 have already own island.") && out.contains("Player m1 is already in party."), out);
		// Members are listed in the order they were added.
		assertEquals(List.of("m1", "m2"), RenveVel.getInstance().getPlayerIsland("owner1").getMembers());

		// Prefixed chat reaches the owner and all members, with the prefix stripped and shown as
		// 'name: text'; the ordinary '<m1>' line must not appear, and outsiders get nothing.
		out = run("m1 say !hi all");
		assertTrue(out.contains("[owner1] m1: hi all") && out.contains("[m1] m1: hi all") && out.contains("[m2] m1: hi all"), out);
		assertFalse(out.contains("[owner2]") || out.contains("[other]") || out.contains("<m1>"), out);
		assertTrue(run("owner2 say !mine").trim().equals("[owner2] owner2: mine"));
		// A player without an island keeps the prefix in ordinary chat.
		assertEquals("<other> !x", run("other say !x").trim());
		assertEquals("<m1> no prefix", run("m1 say no prefix").trim());

		// Inside the cell: inventory cleared (DIAMOND kept) and sent to spawn; outside: nothing.
		run("give m1 DIRT 5", "give m1 DIAMOND 1", "give m2 DIRT 5", "m1 goto RenveVel 50 22 50", "m2 goto RenveVel 150 22 50");
		out = run("/islandev remove m1", "/islandev remove m2", "inv m1", "inv m2");
		assertTrue(out.contains("m1 removed from owner1`s island.") && out.contains("[m1] An admin removed you from the island."), out);
		assertTrue(out.contains("inv m1: DIAMOND x 1") && out.contains("inv m2: DIRT x 5") && !out.contains("[m2] An admin removed"), out);
		assertEquals(SPAWN, at("m1"));
		assertEquals("RenveVel 150.0 22.0 50.0", at("m2"));
		assertTrue(RenveVel.getInstance().getPlayerIsland("owner1").getMembers().isEmpty());
		// After removal m1 has no island, so its prefixed line turns into ordinary chat.
		assertEquals("<m1> !after", run("m1 say !after").trim());
	}

	@Test
	void partyWithoutStrictAndErrors() throws Exception {
		// Without strict-party an island owner can still be added to another island's party.
		start("chat-prefix", "!");
		island("owner2", "m1");
		run("/islandev create default owner2");
		String out = run("/islandev add owner1 owner2", "/islandev add nobody m1", "/islandev remove m1", "/islandev add owner1");
		assertTrue(out.contains("[owner2] An admin added you to owner1's island."), out);
		assertTrue(out.contains("Player nobody doesnt have island.") && out.contains("Player m1 is not in party"), out);
		assertTrue(out.contains("/islandev add <owner> <player>"), out);
		// An owner who also helps chats to the own island; inside but without inv-clear the inventory stays.
		assertTrue(run("owner2 say !x").trim().equals("[owner2] owner2: x"));
		run("give owner2 DIRT 1", "owner2 goto RenveVel 50 22 50");
		// inv-clear is not set here, so removal inside the cell keeps the inventory while still
		// sending the player to spawn.
		assertTrue(run("/islandev remove owner2", "inv owner2").contains("inv owner2: DIRT x 1"));
		assertEquals(SPAWN, at("owner2"));
	}

	@Test
	void lockAndMoveProtection() throws Exception {
		start();
		island("m1", "stranger", "byp");
		// byp gets the lock bypass and stranger gets the tp permission, so the later tp refusal
		// comes from the lock rather than from a missing permission.
		run("/islandev add owner1 m1", "perm byp renvevel.bypass.lock", "perm stranger renvevel.islandev.tp", "owner1 goto RenveVel -100 151 -100");
		// A successful lock prints nothing.
		assertEquals("", run("/islandev lock owner1").trim());
		assertTrue(run("/islandev lock owner1").contains("owner1`s island is already protected"));
		// Walking into a locked island sends stranger back to spawn.
		assertTrue(run("stranger goto RenveVel 50 22 50").contains("[stranger] This island is locked."));
		assertEquals(SPAWN, at("stranger"));
		// Owner, member, bypass holder and op admin must all enter silently and stay where they
		// went.
		for (String p : new String[] { "owner1", "m1", "byp", "admin" }) {
			assertEquals("", run(p + " goto RenveVel 50 22 50").trim(), p);
			assertEquals("RenveVel 50.0 22.0 50.0", at(p), p);
		}
		// A teleport into the island is refused too; other cells stay open.
		assertTrue(run("stranger /islandev tp owner1").contains("[stranger] This island is locked."));
		assertEquals(SPAWN, at("stranger"));
		// The cell at x 150 is not owner1's island, so it stays open.
		assertEquals("", run("stranger goto RenveVel 150 22 50").trim());

		assertEquals("", run("/islandev unlock owner1").trim());
		assertTrue(run("/islandev unlock owner1").contains("owner1`s island is not protected."));
		run("stranger goto RenveVel 50 22 50");
		assertEquals("RenveVel 50.0 22.0 50.0", at("stranger"));
	}

	@Test
	void blockedPlayerAndLockErrors() throws Exception {
		start();
		island("stranger", "m1");
		// Adding to the blocked list directly, without a command, blocks stranger while the island
		// is unlocked, whereas a non-blocked player still walks in.
		RenveVel.getInstance().getPlayerIsland("owner1").getBlockedPlayers().add("stranger");
		assertTrue(run("stranger goto RenveVel 50 22 50").contains("This island is locked."));
		assertEquals(SPAWN, at("stranger"));
		assertEquals("", run("m1 goto RenveVel 50 22 50").trim());
		// While locked only the lock counts, so a blocked member passes.
		run("/islandev add owner1 stranger", "/islandev lock owner1");
		// stranger, now a member, passes the lock although still on the blocked list; m1, never
		// added, is refused.
		assertEquals("", run("stranger goto RenveVel 51 22 50").trim());
		assertTrue(run("m1 goto RenveVel 52 22 50").contains("This island is locked."));
		String out = run("/islandev lock nobody", "/islandev unlock m1", "/islandev lock");
		assertTrue(out.contains("Player nobody doesn't exists") && out.contains("Player m1 doesn't have island"), out);
		assertTrue(out.contains("/islandev lock <playerName>"), out);
	}

	@Test
	void nameChangeOnJoin() throws Exception {
		// The scheduled task first, then the bimap; the island stays renamed over a restart.
		start("track-uuid", true);
		// UUIDs are read before the first join so the later join lines can give the same accounts
		// under new names.
		String id1 = Bukkit.getOfflinePlayer("owner1").getUniqueId().toString();
		String id2 = Bukkit.getOfflinePlayer("owner2").getUniqueId().toString();
		run("join owner1", "join owner2", "/islandev create default owner1", "/islandev create default owner2", "quit owner1");
		// The join line gives a new name with owner1's UUID, so the island must move from owner1
		// to newname1.
		run("join newname1 " + id1);
		RenveVel plugin = RenveVel.getInstance();
		assertNull(plugin.getPlayerIsland("owner1"));
		assertEquals("newname1", plugin.getPlayerIsland("newname1").getOwner());
		assertTrue(run("/islandev info newname1").contains("Island 0-0 of newname1"));
		server.stop();
		// start keeps the saved config and only adds use-bimap, so track-uuid from the first start
		// is still on.
		start("use-bimap", true);
		run("join newname2 " + id2);
		plugin = RenveVel.getInstance();
		assertEquals("0-0", plugin.getPlayerIsland("newname1").getHash());
		SimpleIsland island = plugin.getPlayerIsland("newname2");
		// The renamed second island keeps its hash 0-1 and carries the joining UUID.
		assertEquals("newname2 0-1 " + id2, island.getOwner() + " " + island.getHash() + " " + island.getOwnerUUID());
		assertEquals(2, plugin.getIsleList().size());
		server.stop();
		// With track-uuid off, joining as third under owner1's UUID renames nothing.
		start("track-uuid", false);
		run("join third " + id1);
		assertEquals("newname1", RenveVel.getInstance().getPlayerIsland("newname1").getOwner());
		assertNull(RenveVel.getInstance().getPlayerIsland("third"));
	}
}
