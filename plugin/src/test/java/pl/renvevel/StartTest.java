/*
 * Drives the plug-in through console lines of the stub server and checks the printed text. A
 * normal start makes the RenveVel world and answers the /islandev commands. A corrupt islands.dat
 * makes every command answer with the start error and leaves the file as it was. A player without
 * permission is refused.
 */
package pl.renvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * J0: the plug-in starts in the server, makes its world and answers /islandev.
 */
class StartTest extends ServerTest {

	@Test
	void startsAndListsUsage() throws Exception {
		start();
		assertTrue(RenveVel.LOADED);
		assertTrue(run("getblock RenveVel 0 0 0").contains("AIR"));
		String usage = run("/islandev");
		assertTrue(usage.contains("Dev commands:"), usage);
		assertTrue(usage.contains("/islandev create <schematic> <player> <pos>"), usage);
		assertTrue(run("/islandev stats").contains("Islands: 0, free: 100, to break: 0, helpers: 0"));
		assertTrue(run("/islandev next").contains("Next Free island : 0-0"));
	}

	@Test
	void commandWhileNotLoadedAnswersErrorStart() throws Exception {
		// The corrupt text is written while the server is stopped, so the next start is the one
		// that reads it.
		start();
		server.stop();
		File islands = new File(dir, "plugins/RenveVel/islands.dat");
		Files.writeString(islands.toPath(), "not a dat file\n");
		start();
		String out = run("/islandev stats", "join p1", "p1 /challenges list");
		// The console and player p1 both get the same two-line start error. Its reason is the
		// exception raised while reading the plain text as islands.dat.
		assertTrue(out.contains("RenveVel did not start.\nReason: java.io.StreamCorruptedException"), out);
		assertTrue(out.contains("[p1] RenveVel did not start.\n[p1] Reason: java.io.StreamCorruptedException"), out);
		assertFalse(out.contains("Islands:"), out);
		server.stop();
		// The failed start must not write over the unreadable file when it stops.
		assertEquals("not a dat file\n", Files.readString(islands.toPath()));
	}

	@Test
	void playerWithoutPermissionIsRefused() throws Exception {
		start();
		String out = run("join p1", "p1 /islandev stats");
		assertTrue(out.contains("[p1] You do not have permission."), out);
	}
}
