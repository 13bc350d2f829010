/*
 * Handles the challenges command for players. It refuses while a regeneration runs or before
 * loading finishes, and it needs the island world to exist. It then routes the "list" and
 * "complete" subcommands to helpers, which check permissions and hand the work to the plugin. Each
 * failed check reports through showError, whose return value becomes the command result.
 */
package pl.renvevel.commands;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;

public class Challenges implements CommandExecutor {
	private final RenveVel plugin;

	public Challenges(RenveVel plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] split) {
		// Console and other non-player senders get false, which Bukkit answers with the command's
		// usage text.
		if (!(sender instanceof Player)) return false;
		if (plugin == null) return false;
		final Player player = (Player) sender;

		if (RenveVel.REGEN_IN_PROGRESS) return plugin.showError(player, plugin.getLoc("error-regen"));
		if (!RenveVel.LOADED) {
			plugin.showError(player, plugin.getLoc("error-start"));
			return plugin.showErrorMessage(player);
		}

		World world = plugin.getServer().getWorld(Config.WORLD_ISLE);
		if (world == null) return plugin.showError(player, plugin.getLoc("error-world"));
		
		// Zero arguments, or more than two, show the usage text. With one or two arguments, an
		// unrecognised first word falls through to return true without any output.
		if (split.length == 0) {
			this.showUsage(player);
		} else if (split.length == 1) {
			// A bare "list" starts from page "0"; a bare "complete" passes null, so the helper
			// prints its usage lines.
			if(split[0].equalsIgnoreCase("list"))
				return this.commandList(world, player, "0");
			else if(split[0].equalsIgnoreCase("complete"))
				return this.commandComplete(world, player, null);
		} else if (split.length == 2) {
			if(split[0].equalsIgnoreCase("list"))
				return this.commandList(world, player, split[1]);
			else if(split[0].equalsIgnoreCase("complete"))
				return this.commandComplete(world, player, split[1]);
		} else {
			this.showUsage(player);
		}
		return true;
	}
	
	private boolean commandComplete(World world, Player player, String idnum) {
		if(player == null) return false;
		if(!player.hasPermission("renvevel.challenges.complete")) return this.plugin.showError(player, this.plugin.getLoc("error-no-perms"));
		if(idnum == null || idnum.isEmpty()) {
			this.plugin.showMessage(player, this.plugin.getLoc("com-usage"));
			this.plugin.showMessage(player, this.plugin.getLoc("com-command-chacomplete"));
			return false;
		}
		
		// A challenge can only be completed while the player stands in the island world.
		if(player.getWorld() != world) return this.plugin.showError(player, this.plugin.getLoc("error-current-world"));
		// The id must pass isDigit before Integer.valueOf, so "5" becomes challenge 5 while "abc"
		// is rejected with error-cha-id.
		if(!this.plugin.isDigit(idnum)) return this.plugin.showError(player, this.plugin.getLoc("error-cha-id"));
		this.plugin.completeChallenge(player, Integer.valueOf(idnum));
		return true;
	}

	private boolean commandList(World world, Player player, String page) {
		int from;
		
		if(player == null) return false;
		if(!player.hasPermission("renvevel.challenges.list")) return this.plugin.showError(player, this.plugin.getLoc("error-no-perms"));
		
		from = 0;
		
		// A page that fails isDigit keeps the start at 0, so "list x" behaves like "list".
		if(this.plugin.isDigit(page)) from = Integer.valueOf(page);
		// The lower-cased name is passed along with the player, so "Steve" becomes "steve".
		this.plugin.showChallengeList(player, player.getName().toLowerCase(), from);
		return true;
	}
	
	private void showUsage(Player player) {
		// The header line shows the plugin name and the version from its plugin description.
		this.plugin.showMessage(player, this.plugin.getName() + " v" + this.plugin.getDescription().getVersion());
		this.plugin.showMessage(player, this.plugin.getLoc("com-usage"));
		this.plugin.showMessage(player, this.plugin.getLoc("com-command-chalist"));
		this.plugin.showMessage(player, this.plugin.getLoc("com-command-chacomplete"));
	}
}
