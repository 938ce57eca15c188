// Stand-in for Bukkit 1.20.4: a runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import java.util.function.Function;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's class, whose scheduling, cancel and query methods are synchronized, none of
 * these methods is synchronized in this stub.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    private BukkitTask schedule(Function<BukkitScheduler, BukkitTask> scheduling) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as task " + task.getTaskId());
        }
        task = scheduling.apply(Bukkit.getScheduler());
        return task;
    }

    private BukkitTask scheduledTask() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task;
    }

    public BukkitTask runTask(Plugin plugin) {
        return schedule(scheduler -> scheduler.runTask(plugin, this));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin) {
        return schedule(scheduler -> scheduler.runTaskAsynchronously(plugin, this));
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return schedule(scheduler -> scheduler.runTaskLater(plugin, this, delay));
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return schedule(scheduler -> scheduler.runTaskTimer(plugin, this, delay, period));
    }

    public void cancel() { scheduledTask().cancel(); }
    public int getTaskId() { return scheduledTask().getTaskId(); }
    public boolean isCancelled() { return scheduledTask().isCancelled(); }
}
