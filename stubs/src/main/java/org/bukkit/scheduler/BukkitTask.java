// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A class without isCancelled here; in Bukkit, BukkitTask is an interface.
 */
public class BukkitTask {
    private final int id;
    private final Plugin owner;
    private final boolean sync;
    volatile boolean cancelled;
    final Runnable task;
    long nextRun;
    final long period;

    BukkitTask(int id, Plugin owner, boolean sync, Runnable task, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.sync = sync;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isSync() { return sync; }
    public void cancel() { cancelled = true; }
}
