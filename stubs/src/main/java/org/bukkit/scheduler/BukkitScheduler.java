// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import standin.Console;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tasks run on the ticks of the main thread, in order of due tick and then of scheduling. An
 * asynchronous task, when due, is handed to a thread pool instead. Delays are counted in ticks;
 * a task scheduled with delay 0 runs on the next tick.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async task");
        t.setDaemon(true);
        return t;
    });
    private int ids;
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private long currentTick;

    private synchronized BukkitTask add(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        BukkitTask t = new BukkitTask(++ids, plugin, sync, task,
                currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, 0, true); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0, true); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), true);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, 0, 0, false); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), false);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    public synchronized long getCurrentTick() { return currentTick; }

    /** True when a one-shot task (sync or not yet handed to the pool) is due on the next tick. */
    public synchronized boolean hasDueOneShots() {
        return tasks.stream().anyMatch(t -> !t.cancelled && t.period == 0 && t.nextRun <= currentTick + 1);
    }

    /** The one-shot asynchronous tasks running now. */
    public int getRunningAsync() { return asyncRunning.get(); }

    /** One tick of the main thread: runs the due tasks. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            due = new ArrayList<>(tasks.stream().filter(t -> t.nextRun <= currentTick)
                    .sorted(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId))
                    .toList());
            for (BukkitTask t : due) {
                if (t.period > 0) t.nextRun = currentTick + t.period; else tasks.remove(t);
            }
        }
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            if (t.isSync()) {
                run(t);
            } else {
                if (t.period == 0) asyncRunning.incrementAndGet();
                pool.execute(() -> {
                    try {
                        run(t);
                    } finally {
                        if (t.period == 0) asyncRunning.decrementAndGet();
                    }
                });
            }
        }
    }

    private void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            Console.print("[" + t.getOwner().getName() + "] WARNING: Task #" + t.getTaskId() + " generated an exception: " + e);
            e.printStackTrace();
        }
    }

    /** Stops everything at shutdown. */
    public synchronized void shutdown() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
        pool.shutdownNow();
    }
}
