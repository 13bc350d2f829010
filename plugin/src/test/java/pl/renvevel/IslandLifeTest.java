/*
 * Exercises island creation, refusal, deletion, breaking, owner change and persistence through
 * admin commands on the stub server. It checks chat output, placed blocks, chest contents, the
 * island log and the plug-in's maps. createWithWorldEditManagers restarts the stub with a chosen
 * WorldEdit version and an extra plug-in, and removes the dat files between rounds.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.StubServer;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/**
 * Island life cycle and data: J1 create, J2 delete and break, J3 information, J14 owner change
 * and create limit, J15 dat files across a restart.
 */
class IslandLifeTest extends ServerTest {

	/**
	 * Lists the chest's filled slots in slot order as "TYPE amount", separated by commas.
	 */
	private String chest(int x, int y, int z) {
		Chest chest = (Chest) Bukkit.getWorld("RenveVel").getBlockAt(x, y, z).getState();
		return Arrays.stream(chest.getInventory().getContents()).filter(Objects::nonNull)
				.map(i -> i.getType() + " " + i.getAmount()).collect(Collectors.joining(", "));
	}

	@Test
	void createWithTheDefaultManager() throws Exception {
		// %player% is replaced by the new owner, so the console command locks the new island,
		// which shows later as Locked: true.
		start("on-create-console", List.of("islandev lock %player%"));
		String out = run("join owner1", "/islandev create default owner1");
		assertTrue(out.contains("Island created.") && out.contains("[owner1] CONSOLE make island for you."), out);
		// A dirt block at 50, 19, 50 is part of the default schematic.
		assertEquals("DIRT:0", run("getblock RenveVel 50 19 50").trim());
		assertEquals("ICE 2, LAVA_BUCKET 1, MELON 1, CACTUS 1, BONE 3", chest(51, 22, 51));
		out = run("/islandev info owner1", "/islandev checkpos owner1", "/islandev stats", "/islandev next");
		assertTrue(out.contains("Island 0-0 of owner1") && out.contains("Home: 52, 22, 54"), out);
		assertTrue(out.contains("Locked: true"), "on-create-console ran: " + out);
		assertTrue(out.contains("Player is inside own island"), out);
		// There are 100 cells in all; with 0-0 taken, the next free one is 0-1.
		assertTrue(out.contains("Islands: 1, free: 99") && out.contains("Next Free island : 0-1"), out);
		String log = Files.readString(new File(dir, "plugins/RenveVel/islands.log").toPath());
		assertTrue(log.contains("[0-0] [owner1] Created by admin CONSOLE"), log);
	}

	/** A plug-in with /sethome, as a home plug-in has: remembers where the player stood. */
	public static class Homes extends JavaPlugin {
		static String home;

		@Override
		public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
			// The sender must be a player; the cast throws for the console.
			Location l = ((Player) sender).getLocation();
			// Kept as "x, y, z" so the test can compare it with a string.
			home = l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ();
			return true;
		}
	}

	@Test
	void createWithWorldEditManagers() throws Exception {
		File homes = new File(dir, "homes");
		homes.mkdirs();
		// The descriptor names the main class and declares sethome, which Bukkit routes to
		// onCommand.
		Files.writeString(new File(homes, "plugin.yml").toPath(), "name: Homes\nmain: " + Homes.class.getName() + "\ncommands:\n  sethome:\n");
		// WorldEdit 6 picks NewSchematicManager (owner sent to the block centre), 5.x the old one.
		for (String version : new String[] { "6.1.9", "5.6" }) {
			// The first start writes these options to the config. The stub is then restarted with
			// the chosen WorldEdit version and the Homes plug-in.
			start("use-world-edit", true, "use-config-items", true, "set-home", true);
			server.stop();
			server = StubServer.start(dir, Map.of("worldedit", version), new File("target/classes"), homes);
			Homes.home = null;
			// Cell 1-1 starts at 100, 100, so its spawn marker lands at 150, 22, 150.
			run("join owner1", "/islandev create default owner1 1-1");
			assertEquals("150, 22, 150", Homes.home, "home set at the spawn marker");
			assertEquals("AIR:0", run("getblock RenveVel 150 22 150").trim(), "spawn marker removed");
			// With use-config-items the chest holds the configured items, not the schematic's five
			// stacks.
			assertEquals("ICE 2, LAVA_BUCKET 1", chest(148, 22, 152));
			// Glass at 101, 19, 101 is the pathway just inside the one-block spacing.
			assertEquals("GLASS:0", run("getblock RenveVel 101 19 101").trim(), "pathway");
			assertTrue(run("/islandev info owner1").contains("Home: 150, 22, 150"));
			assertEquals(version.startsWith("5") ? 150.0 : 150.5, Bukkit.getPlayer("owner1").getLocation().getX());
			server.stop();
			// Without the dat files the next round starts with no islands, so owner1 may create
			// again.
			new File(dir, "plugins/RenveVel/islands.dat").delete();
			new File(dir, "plugins/RenveVel/free.dat").delete();
		}
	}

	@Test
	void createRefusals() throws Exception {
		start();
		run("join owner1", "join owner2", "join helper1", "/islandev create default owner1", "/islandev add owner1 helper1");
		assertTrue(run("/islandev create nope owner2").contains("Schematic nope does not exist."));
		assertTrue(run("/islandev create default ghost").contains("Invalid player"));
		assertTrue(run("/islandev create default owner1").contains("Player already has an island."));
		assertTrue(run("/islandev create default helper1").contains("Player is helping on an island."));
		// 0-0 already belongs to owner1, so it is off the free list.
		assertTrue(run("/islandev create default owner2 0-0").contains("Island on position 0-0 is not on free list"));
		run("/islandev delete owner1");
		// After deletion the cell waits on the break list and still cannot be taken.
		assertTrue(run("/islandev create default owner2 0-0").contains("Island on position 0-0 is on Break List"));
		run("/islandev create default owner2 0-5");
		assertTrue(run("/islandev info owner2").contains("Island 0-5 of owner2"));
	}

	@Test
	void deleteAndBreak() throws Exception {
		start("ignored-list", List.of("BEDROCK"));
		// createspawn by admin sets the spawn; the deleted owner's x of -100 shows the teleport
		// went there.
		run("join owner1", "join admin", "op admin", "admin /islandev createspawn", "/islandev create default owner1",
				"setblock RenveVel 5 30 5 BEDROCK", "setblock RenveVel 6 30 5 STONE");
		String out = run("/islandev delete owner1", "/islandev checkpos owner1", "admin goto RenveVel 10 30 10", "admin /islandev info");
		assertTrue(out.contains("Island deleted") && out.contains("Player doesnt have own island"), out);
		// Deletion moves the cell to the to-delete list rather than straight back to the free
		// list.
		assertTrue(out.contains("You are not inside any island (0-0).") && out.contains("Island 0-0 is on ToDelete list."), out);
		assertEquals(-100, Bukkit.getPlayer("owner1").getLocation().getBlockX(), "owner sent to spawn");
		assertTrue(run("/islandev isfree 0-0").contains("Island 0-0 not on free list."));
		run("/islandev breaknow 0-0");
		assertEquals("AIR:0", run("getblock RenveVel 50 19 50").trim());
		assertEquals("AIR:0", run("getblock RenveVel 6 30 5").trim());
		assertEquals("BEDROCK:0", run("getblock RenveVel 5 30 5").trim(), "ignored-list block kept");
		// A second breaknow finds nothing to do, because the cell is already free.
		out = run("/islandev isfree 0-0", "/islandev breaknow 0-0", "/islandev stats");
		assertTrue(out.contains("Island 0-0 is on free list.") && out.contains("Island 0-0 is not on the break list"), out);
		assertTrue(out.contains("Islands: 0, free: 100, to break: 0"), out);
	}

	@Test
	void information() throws Exception {
		start();
		run("join owner1", "join helper1", "/islandev create default owner1", "/islandev add owner1 helper1");
		String out = run("/islandev info helper1", "/islandev info nobody", "/islandev stats", "/islandev checkpos helper1");
		// Info for a helper shows the island it helps, marked as asked for that helper.
		assertTrue(out.contains("Island 0-0 of owner1 (asked for helper1)") && out.contains("Members: helper1"), out);
		assertTrue(out.contains("Player nobody doesn't exists"), out);
		assertTrue(out.contains("Islands: 1, free: 99, to break: 0, helpers: 1"), out);
		assertTrue(out.contains("Player doesnt have own island"), out);
		// Standing in the main world counts as being outside the island.
		assertTrue(run("owner1 goto world 0 64 0", "/islandev checkpos owner1").contains("Player is outside own island"));
	}

	@Test
	void changeOwnerAndCreateLimit() throws Exception {
		// track-uuid keeps a UUID-to-island map next to the name map.
		start("track-uuid", true);
		run("join owner1", "join helper1", "join new1", "join banned1", "ban banned1", "/islandev create default owner1",
				"/islandev add owner1 helper1", "sign RenveVel 10 30 10 OWNER1", "sign RenveVel 11 30 10 keep");
		// The banned and the helping candidates are refused before the last call succeeds.
		String out = run("/islandev changeowner owner1 banned1", "/islandev changeowner owner1 helper1", "/islandev changeowner owner1 new1");
		assertTrue(out.contains("new owner is banned") && out.contains("Player helper1 is helping on some island"), out);
		// Only the sign reading OWNER1 matches the old owner, so only it is removed; the case of
		// the text does not matter.
		assertTrue(out.contains("Owner changed from owner1 to new1") && out.contains("Removed 1 signs of owner1"), out);
		assertEquals("AIR:0", run("getblock RenveVel 10 30 10").trim());
		assertEquals("SIGN_POST:0", run("getblock RenveVel 11 30 10").trim());
		RenveVel plugin = RenveVel.getInstance();
		// The UUID map must point at the very island that the name lookup returns.
		assertSame(plugin.getPlayerIsland("new1"), plugin.getUUIDList().get(Bukkit.getPlayer("new1").getUniqueId()));
		assertFalse(plugin.haveIsland("owner1"));
		// The first call clears the limit set when owner1 gave up the island; the second call
		// finds none.
		out = run("/islandev clearcreatelimit owner1", "/islandev clearcreatelimit owner1");
		assertTrue(out.contains("Create limit for player owner1 removed.") && out.contains("Player owner1 doesn't have create limit."), out);
	}

	@Test
	void dataSurvivesRestart() throws Exception {
		start();
		run("join owner1", "join owner2", "join helper1", "/islandev create default owner1", "/islandev create default owner2",
				"/islandev add owner1 helper1", "/islandev delete owner2");
		String out = run("/islandev save", "/islandev makebackup");
		assertTrue(out.contains("Saved dat files") && out.contains("Backup saved to backups/"), out);
		File[] backups = new File(dir, "plugins/RenveVel/backups").listFiles();
		assertTrue(new File(backups[0], "islands.dat").exists());
		File config = new File(dir, "plugins/RenveVel/config.yml");
		// Changing the file and reloading must update the static Config field without a restart.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("chat-prefix: none", "chat-prefix: '!'"));
		assertTrue(run("/islandev reload").contains("Configuration reloaded"));
		assertEquals("!", Config.CHAT_PREFIX);
		restart();
		RenveVel plugin = RenveVel.getInstance();
		// 100 cells minus owner1's island and owner2's deleted one, which is waiting to break,
		// gives 98 free.
		assertTrue(run("/islandev stats").contains("Islands: 1, free: 98, to break: 1, helpers: 1"));
		assertTrue(run("/islandev info helper1").contains("Island 0-0 of owner1 (asked for helper1)"));
		assertNotNull(plugin.getPlayerIsland("owner1"));
		assertSame(plugin.getPlayerIsland("owner1"), plugin.getHelpingIsland("helper1"));
		assertTrue(plugin.isOnDeleteList("0-1"));
		// Deleting owner2's island left a create limit of 1, which persisted.
		assertEquals(1, plugin.getCreateLimit("owner2"));
	}
}
