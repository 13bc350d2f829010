/*
 * Base for the server tests: start writes a config into a fresh temporary folder per test and
 * boots the server there, run sends console lines and joins their replies, and stopServer stops
 * the server after each test. start reuses an existing config and only sets the given pairs, so
 * settings from an earlier start on the same folder survive a stop and restart.
 */
package pl.renvevel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.StubServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a new folder with this plug-in loaded from the class path, as the
 * server loads it, and types console lines at it.
 */
abstract class ServerTest {
	@TempDir
	File dir;
	StubServer server;

	/**
	 * Starts with the shipped config.yml, changed by path / value pairs.
	 */
	StubServer start(Object... settings) throws IOException {
		File config = new File(dir, "plugins/RenveVel/config.yml");
		// The shipped config is copied only on the first start in a folder.
		if (!config.exists()) {
			config.getParentFile().mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(in, config.toPath());
			}
		}
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
		// Arguments are path, value pairs; each path must be a String, and an odd count throws on
		// the missing value.
		for (int i = 0; i < settings.length; i += 2) {
			yaml.set((String) settings[i], settings[i + 1]);
		}
		yaml.save(config);
		server = StubServer.start(dir, Map.of());
		return server;
	}

	/**
	 * Stops the server and starts it again on the same folder.
	 */
	void restart() throws IOException {
		server.stop();
		start();
	}

	String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			// Each reply ends in a newline, so multi-line expectations such as the purge messages
			// match across commands.
			out.append(server.run(line)).append('\n');
		}
		return out.toString();
	}

	@AfterEach
	void stopServer() {
		if (server != null) server.stop();
		// LOADED is static, so it is cleared here so the next test does not inherit it.
		RenveVel.LOADED = false;
	}
}
