// Stand-in for the Bukkit server itself: loads plug-in jars and runs the test console (its lines are listed in the README's Start section).
package org.bukkit;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StubServer extends Server {
	private final File dir;
	private final List<JavaPlugin> loaded = new ArrayList<>();
	private boolean stopped;

	private StubServer(File dir) { this.dir = dir; }

	/** java -jar server.jar [--dir DIR] [--worldedit VERSION] [PLUGIN.jar ...], then console lines on standard input. */
	public static void main(String[] args) throws IOException {
		File dir = new File(".");
		Map<String, String> settings = new HashMap<>();
		List<File> jars = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--dir")) dir = new File(args[++i]);
			else if (args[i].equals("--worldedit")) settings.put("worldedit", args[++i]);
			else jars.add(new File(args[i]));
		}
		StubServer server = start(dir, settings, jars.toArray(new File[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; !server.stopped && (line = in.readLine()) != null; ) server.run(line);
		server.stop();
		System.exit(0);
	}

	/**
	 * Starts a server in dir and makes it Bukkit's. Without jars, loads the plug-in whose plugin.yml is on the
	 * context class path. Settings: "worldedit" gives the WorldEdit version.
	 */
	public static StubServer start(File dir, Map<String, String> settings, File... pluginJars) {
		HandlerList.unregisterAll();
		StubServer s = new StubServer(dir);
		Bukkit.server = s;
		s.createWorld(new WorldCreator("world"));
		s.standIn("WorldEdit", settings.getOrDefault("worldedit", "6.1.9"));
		s.standIn("HolographicDisplays", "2.4.9");
		s.standIn("MVdWPlaceholderAPI", "3.1.1");
		// players who have played before are remembered across starts, as a real server does
		try {
			for (String rec : Files.readAllLines(new File(dir, "players.txt").toPath())) {
				String[] f = rec.split(" ");
				Player p = s.player(f[0]);
				p.join(f[0], UUID.fromString(f[1]));
				p.quit();
				p.setLastPlayed(Long.parseLong(f[2]));
				p.setOp(Boolean.parseBoolean(f[3]));
				p.setBanned(Boolean.parseBoolean(f[4]));
			}
		} catch (IOException e) {
			// a first start: no players yet
		}
		try {
			if (pluginJars.length == 0) s.load(Thread.currentThread().getContextClassLoader());
			// each jar sees the classes of the jars loaded before it, as plug-ins see the ones they depend on
			ClassLoader parent = StubServer.class.getClassLoader();
			// A jar listed later is never visible to an earlier one, whereas Bukkit's plug-in
			// class loaders also find classes in every other loaded plug-in.
			for (File jar : pluginJars) s.load(parent = new URLClassLoader(new URL[] {jar.toURI().toURL()}, parent));
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load a plug-in: " + e, e);
		}
		// Plug-ins are enabled in the order their jars were given. plugin.yml depend, softdepend
		// and loadbefore are not read to reorder them, as a real server does.
		for (JavaPlugin p : s.loaded) {
			try {
				p.setEnabled(true);
			} catch (Throwable e) {
				s.print("Error: " + e);
			}
		}
		return s;
	}

	private void standIn(String name, String version) {
		// These plug-ins have only a name and a version and run no code of their own. Calls to
		// their APIs reach the stub classes instead of the real plug-ins.
		JavaPlugin p = new JavaPlugin() {};
		p.init(this, new PluginDescriptionFile(name, version), new File(dir, "plugins/" + name), getClass().getClassLoader());
		getPluginManager().addPlugin(p);
		p.setEnabled(true);
	}

	private void load(ClassLoader cl) throws IOException, ReflectiveOperationException {
		URL yml = cl instanceof URLClassLoader u ? u.findResource("plugin.yml") : cl.getResource("plugin.yml");
		if (yml == null) return;
		PluginDescriptionFile d;
		try (InputStream in = yml.openStream()) {
			d = new PluginDescriptionFile(in);
		}
		JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, cl).getDeclaredConstructor().newInstance();
		p.init(this, d, new File(dir, "plugins/" + d.getName()), cl);
		getPluginManager().addPlugin(p);
		// Only each command's usage is taken from plugin.yml. Aliases are not registered, and no
		// permission is kept, so Bukkit's permission check before onCommand never happens.
		d.getCommands().forEach((name, c) -> commands.put(name.toLowerCase(), new PluginCommand(name, c == null || c.get("usage") == null ? "" : c.get("usage").toString(), p)));
		loaded.add(p);
		p.onLoad();
	}

	/** Runs one console line and one tick; returns what they printed. */
	public String run(String line) {
		synchronized (output) {
			output.clear();
		}
		try {
			exec(line.trim());
			if (!stopped) tick();
		} catch (Throwable e) {
			print("Error: " + e);
		}
		synchronized (output) {
			return String.join("\n", output);
		}
	}

	/** Disables the plug-ins, last loaded first. */
	public void stop() {
		if (stopped) return;
		stopped = true;
		for (int i = loaded.size() - 1; i >= 0; i--) {
			try {
				loaded.get(i).setEnabled(false);
			} catch (Throwable e) {
				print("Error: " + e);
			}
		}
		List<String> records = new ArrayList<>();
		for (Player p : players.values()) {
			if (p.hasPlayedBefore()) records.add(p.getName() + " " + p.getUniqueId() + " " + p.getLastPlayed() + " " + p.isOp() + " " + p.isBanned());
		}
		try {
			Files.write(new File(dir, "players.txt").toPath(), records);
		} catch (IOException e) {
			print("Error: " + e);
		}
		print("stopped");
	}

	/** Runs the due sync tasks, then waits up to 10 s for running async tasks. */
	private void tick() throws InterruptedException {
		getScheduler().tick();
		// A real server never waits for async tasks between ticks. Waiting here means a console
		// line's output includes what those tasks print.
		getScheduler().awaitAsync(10000);
	}

	private void exec(String line) throws InterruptedException {
		if (line.isEmpty()) return;
		if (line.startsWith("/")) {
			dispatchCommand(getConsoleSender(), line.substring(1));
			return;
		}
		String[] a = line.split(" +");
		switch (a[0]) {
			case "join" -> {
				Player p = player(a[1]);
				p.join(a[1], a.length > 2 ? UUID.fromString(a[2]) : null);
				call(new PlayerJoinEvent(p));
			}
			case "quit" -> {
				Player p = online(a[1]);
				call(new PlayerQuitEvent(p));
				p.quit();
			}
			case "op" -> player(a[1]).setOp(true);
			case "perm" -> player(a[1]).addPermission(a[2]);
			case "ban" -> player(a[1]).setBanned(true);
			case "lastplayed" -> player(a[1]).setLastPlayed(System.currentTimeMillis() - (long) (Double.parseDouble(a[2]) * 86400000L));
			case "setblock" -> {
				String[] m = a[5].split(":");
				block(a, 2).setTypeIdAndData(material(m[0]).getId(), m.length > 1 ? Byte.parseByte(m[1]) : 0, false);
			}
			case "getblock" -> {
				Block b = block(a, 2);
				print((b.getType() == null ? String.valueOf(b.getTypeId()) : b.getType().name()) + ":" + b.getData());
			}
			case "sign" -> {
				Block b = block(a, 2);
				b.setType(Material.SIGN_POST);
				Sign s = (Sign) b.getState();
				s.setLine(0, rest(line, 5));
				s.update();
			}
			case "spawn" -> world(a[1]).spawnEntity(new Location(world(a[1]), num(a[3]), num(a[4]), num(a[5])), EntityType.valueOf(a[2].toUpperCase()));
			case "flow" -> {
				Block from = block(a, 2), to = block(a, 5);
				BlockFromToEvent e = new BlockFromToEvent(from, to);
				call(e);
				if (e.isCancelled()) print("flow cancelled");
				else {
					to.setTypeIdAndData(from.getTypeId(), from.getData(), true);
					print("flowed");
				}
			}
			case "give" -> player(a[1]).getInventory().addItem(new ItemStack(material(a[2]), Integer.parseInt(a[3])));
			case "inv" -> {
				StringJoiner j = new StringJoiner(", ");
				for (ItemStack i : player(a[1]).getInventory().getContents()) if (i != null) j.add(i.getType() + " x " + i.getAmount());
				print("inv " + a[1] + ": " + j);
			}
			case "placeholder" -> print(PlaceholderAPI.replacePlaceholders(player(a[1]), rest(line, 2)));
			case "holograms" -> {
				int n = 0;
				for (Plugin p : getPluginManager().getPlugins()) {
					for (Hologram h : HologramsAPI.getHolograms(p)) {
						print(h.toString());
						n++;
					}
				}
				if (n == 0) print("no holograms");
			}
			case "wait" -> {
				for (int i = Integer.parseInt(a[1]); i > 0; i--) tick();
			}
			case "stop" -> stop();
			default -> playerLine(line, a);
		}
	}

	/** &lt;player&gt; /command, &lt;player&gt; say text, &lt;player&gt; goto world x y z. */
	private void playerLine(String line, String[] a) {
		String verb = a.length > 1 ? a[1] : "";
		if (!verb.startsWith("/") && !verb.equals("say") && !verb.equals("goto")) {
			print("Unknown console line: " + line);
			return;
		}
		Player p = online(a[0]);
		if (verb.startsWith("/")) dispatchCommand(p, rest(line, 1).substring(1));
		else if (verb.equals("say")) {
			PlayerChatEvent e = new PlayerChatEvent(p, rest(line, 2));
			call(e);
			if (!e.isCancelled()) print(String.format(e.getFormat(), p.getDisplayName(), e.getMessage()));
		} else {
			Location from = p.getLocation();
			PlayerMoveEvent e = new PlayerMoveEvent(p, from, new Location(world(a[2]), num(a[3]), num(a[4]), num(a[5]), from.getYaw(), from.getPitch()));
			call(e);
			if (!e.isCancelled()) p.moveTo(e.getTo());
		}
	}

	private void call(Event e) { getPluginManager().callEvent(e); }

	private static String rest(String line, int words) {
		String[] parts = line.split(" +", words + 1);
		return parts.length > words ? parts[words] : "";
	}

	private static double num(String s) { return Double.parseDouble(s); }

	private static Material material(String name) {
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("Unknown material " + name);
		return m;
	}

	private Player player(String name) { return (Player) getOfflinePlayer(name); }

	private Player online(String name) {
		Player p = getPlayerExact(name);
		if (p == null) throw new IllegalArgumentException("Player not online: " + name);
		return p;
	}

	private World world(String name) {
		World w = getWorld(name);
		if (w == null) throw new IllegalArgumentException("No world " + name);
		return w;
	}

	/** The block at words[i..i+2] in the world named by words[1]. */
	private Block block(String[] words, int i) {
		return world(words[1]).getBlockAt(Integer.parseInt(words[i]), Integer.parseInt(words[i + 1]), Integer.parseInt(words[i + 2]));
	}
}
