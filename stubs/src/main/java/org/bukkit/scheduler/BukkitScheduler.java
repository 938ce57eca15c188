// Stand-in for Bukkit 1.20.4: the scheduler, driven on one thread by Server.tick().
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextTaskId = 1;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    // A sync task is due on the next tick at the earliest; an async one may be due in the current tick.
    private BukkitTask schedule(Runnable runnable, long delay, long period, boolean async) {
        BukkitTask task = new BukkitTask();
        task.taskId = nextTaskId++;
        task.runnable = runnable;
        task.due = currentTick + Math.max(delay, async ? 0 : 1);
        task.period = period;
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        while (true) {
            tasks.removeIf(BukkitTask::isCancelled);
            tasks.sort(Comparator.comparingLong((BukkitTask task) -> task.due).thenComparingInt(task -> task.taskId));
            if (tasks.isEmpty() || tasks.get(0).due > currentTick) {
                return;
            }
            BukkitTask next = tasks.get(0);
            if (next.period > 0) {
                next.due += next.period;
            } else {
                tasks.remove(0);
            }
            try {
                next.runnable.run();
            } catch (Throwable error) {
                server.getErrors().add(error);
                error.printStackTrace();
            }
        }
    }

    /**
     * The plugin argument is ignored here, where Bukkit rejects a null plugin and refuses to
     * schedule for a disabled one.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0, false); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, false);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1), false);
    }

    /**
     * Async tasks run on the thread that calls tick, in the same order as sync ones, where Bukkit
     * runs them on separate worker threads.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(task, 0, 0, true); }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1), true).getTaskId();
    }

    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.taskId == taskId).forEach(BukkitTask::cancel);
    }
}
