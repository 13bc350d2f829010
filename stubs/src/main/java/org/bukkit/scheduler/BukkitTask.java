// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): a scheduled task and when it runs next.
package org.bukkit.scheduler;

public class BukkitTask {
	private final int id;
	final Runnable runnable;
	/** Tick of the next run; period below 0 runs once. */
	long next, period;
	private volatile boolean cancelled;

	BukkitTask(int id, Runnable runnable, long next, long period) {
		this.id = id;
		this.runnable = runnable;
		this.next = next;
		this.period = period;
	}
	public int getTaskId() { return id; }
	public boolean isCancelled() { return cancelled; }
	public void cancel() { cancelled = true; }
}
