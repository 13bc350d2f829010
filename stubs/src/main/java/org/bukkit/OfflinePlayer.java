// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): what the server keeps of a player.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
	String getName();
	UUID getUniqueId();
	boolean isOnline();
	boolean hasPlayedBefore();
	long getLastPlayed();
	boolean isBanned();
	Player getPlayer();
}
