// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): the server console, allowed everything.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) { Bukkit.getServer().print(message); }
	public String getName() { return "CONSOLE"; }
	public boolean hasPermission(String node) { return true; }
	public boolean isOp() { return true; }
}
