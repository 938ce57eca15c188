// Stand-in for Bukkit 1.20.4: a scheduled task; period 0 means it runs once.
package org.bukkit.scheduler;

public class BukkitTask {
    int taskId;
    Runnable runnable;
    long due, period;
    private boolean cancelled;

    public int getTaskId() { return taskId; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
