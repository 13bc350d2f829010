/*
 * Turns chat lines that start with the configured prefix into a private island chat. Such a line
 * goes to the island owner and to the listed members who are online, instead of the whole server.
 */
package pl.renvevel.listeners;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class ChatListener implements Listener {
	private final RenveVel plugin;

	public ChatListener(RenveVel plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		Player  owner, member;
		SimpleIsland is;
		List<String> members;
		
		Player player = event.getPlayer();
		String mess = event.getMessage();
		
		// A prefix of "none", in any letter case, turns the feature off. Messages without the
		// prefix pass through as normal chat.
		if(player == null || Config.CHAT_PREFIX.equalsIgnoreCase("none") || !mess.startsWith(Config.CHAT_PREFIX)) return;
		is = this.plugin.getPlayerIsland(player);
		if(is == null) is = this.plugin.getHelpingIsland(player);
		if(is == null) return;

		// Cancelling stops the usual server-wide broadcast. This happens only once an island is
		// found, so players without one keep normal chat.
		event.setCancelled(true);
		members = is.getMembers();
		owner = Bukkit.getPlayer(is.getOwner());
		if(owner != null && owner.isOnline()) {
			// The prefix is cut off, so with prefix "!" the message "!hi" arrives as "hi".
			owner.sendMessage(ChatColor.GOLD + player.getName() + ": " + ChatColor.GRAY + mess.substring(Config.CHAT_PREFIX.length()));
		}
		if(members != null && !members.isEmpty()) {
			for(String m : members) {
				member = Bukkit.getPlayer(m);
				if(member != null && member.isOnline()) {
					member.sendMessage(ChatColor.GOLD + player.getName() + ": " + ChatColor.GRAY + mess.substring(Config.CHAT_PREFIX.length()));
				}
			}
		}
	}
}
