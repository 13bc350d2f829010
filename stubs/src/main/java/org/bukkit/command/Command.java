// Stand-in for the Bukkit API (org.bukkit.command.Command): a command's name and usage line.
package org.bukkit.command;

public class Command {
	private final String name, usage;

	protected Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}
	public String getName() { return name; }
	public String getUsage() { return usage; }
}
