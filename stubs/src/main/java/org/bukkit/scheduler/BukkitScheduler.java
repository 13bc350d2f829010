// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): sync tasks run at ticks on the main thread, async ones on their own thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private int nextId = 1, running;
	private long tick;

	public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable r, long delay, long period) {
		BukkitTask t = new BukkitTask(nextId++, r, tick + Math.max(1, delay), period < 0 ? -1 : Math.max(1, period));
		tasks.add(t);
		return t;
	}

	public BukkitTask runTask(Plugin plugin, Runnable r) { return runTaskTimer(plugin, r, 0, -1); }
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable r) { return runTask(plugin, r).getTaskId(); }

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable r) {
		BukkitTask t;
		synchronized (this) {
			t = new BukkitTask(nextId++, r, tick, -1);
			running++;
		}
		Thread thread = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				Bukkit.getServer().print("Error: " + e);
			} finally {
				synchronized (this) {
					running--;
					notifyAll();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return t;
	}

	/** One tick: runs the due sync tasks in the order they were scheduled. */
	public void tick() {
		List<BukkitTask> due = new ArrayList<>();
		synchronized (this) {
			tick++;
			tasks.removeIf(BukkitTask::isCancelled);
			for (BukkitTask t : tasks) if (t.next <= tick) due.add(t);
		}
		for (BukkitTask t : due) {
			if (t.isCancelled()) continue;
			if (t.period < 0) t.cancel();
			else t.next = tick + t.period;
			try {
				t.runnable.run();
			} catch (Throwable e) {
				// Here, as for async tasks, an error prints as one line without a stack trace,
				// while Bukkit logs a warning with the trace and the plug-in's name.
				Bukkit.getServer().print("Error: " + e);
			}
		}
	}

	/** Waits until no async task runs, at most ms milliseconds. */
	public synchronized void awaitAsync(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (long left = ms; running > 0 && left > 0; left = end - System.currentTimeMillis()) wait(left);
	}
}
