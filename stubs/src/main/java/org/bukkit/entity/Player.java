// Stand-in for the Bukkit API (org.bukkit.entity.Player): a player's record, online or not, with inventory and rights.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, OfflinePlayer, InventoryHolder {
	private String name;
	private boolean online, op, banned, played;
	private long lastPlayed;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private final Inventory enderChest = new Inventory(27);

	public Player(String name) {
		super(EntityType.PLAYER, null);
		this.name = name;
		uuid = offlineId(name);
	}

	private static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** Comes online under this spelling, at the last location or else the spawn of "world". */
	public void join(String name, UUID id) {
		this.name = name;
		uuid = id != null ? id : offlineId(name);
		online = played = true;
		lastPlayed = System.currentTimeMillis();
		moveTo(getLocation() != null ? getLocation() : Bukkit.getWorld("world").getSpawnLocation());
	}

	public void quit() {
		online = false;
		lastPlayed = System.currentTimeMillis();
	}

	public void setLastPlayed(long time) {
		lastPlayed = time;
		played = true;
	}

	public void addPermission(String node) { permissions.add(node); }
	public String getName() { return name; }
	public String getDisplayName() { return name; }
	public boolean isOnline() { return online; }
	public Player getPlayer() { return online ? this : null; }
	public boolean hasPlayedBefore() { return played; }
	public long getLastPlayed() { return lastPlayed; }
	public boolean isBanned() { return banned; }
	public void setBanned(boolean banned) { this.banned = banned; }
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }
	/**
	 * An op holds every node here, while in Bukkit an op gets only nodes whose default includes
	 * ops and can be denied one explicitly.
	 */
	public boolean hasPermission(String node) { return op || permissions.contains(node); }
	public PlayerInventory getInventory() { return inventory; }
	public Inventory getEnderChest() { return enderChest; }
	public boolean performCommand(String line) { return Bukkit.dispatchCommand(this, line); }

	public void sendMessage(String message) {
		if (online) for (String line : message.split("\n")) Bukkit.getServer().print("[" + name + "] " + line);
	}

	/** Moves only when no listener cancels the PlayerTeleportEvent. */
	@Override
	public boolean teleport(Location to) {
		PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to.clone());
		Bukkit.getPluginManager().callEvent(e);
		if (e.isCancelled()) return false;
		moveTo(e.getTo());
		return true;
	}
}
