// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitRunnable): a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
	}

	public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
		return task = Bukkit.getScheduler().runTaskAsynchronously(plugin, this);
	}

	/**
	 * On a runnable never scheduled, this stub throws NullPointerException, while Bukkit throws
	 * IllegalStateException.
	 */
	public synchronized void cancel() { task.cancel(); }
}
