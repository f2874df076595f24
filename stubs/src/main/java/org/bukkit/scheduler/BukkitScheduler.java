/*
 * Stand-in for the Paper API: tasks counted in ticks. The server's main thread calls tick 20 times a
 * second and runs the tasks that are due; asynchronous timers run on their own thread at the same
 * period.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ScheduledExecutorService async = Executors.newSingleThreadScheduledExecutor(work -> {
        Thread thread = new Thread(work, "async tasks");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable work) { return runTaskTimer(plugin, work, 1, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable work, long delay) { return runTaskTimer(plugin, work, delay, -1); }

    /** Runs after delay ticks (at least one), then every period ticks when period is positive. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable work, long delay, long period) {
        check(plugin);
        BukkitTask task = new BukkitTask(nextId++, plugin, work, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable work, long delay, long period) {
        check(plugin);
        BukkitTask task = new BukkitTask(nextId++, plugin, work, 0, period);
        task.future = async.scheduleAtFixedRate(work, delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
        tasks.add(task);
        return task;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) if (task.getOwner() == plugin) task.cancel();
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** One tick: runs each main-thread task that is due, in the order they were scheduled. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask task : tasks) if (task.future == null && task.next <= tick) due.add(task);
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            try {
                task.work.run();
            } catch (RuntimeException error) {
                task.getOwner().getLogger().log(java.util.logging.Level.WARNING, "Task " + task.getTaskId() + " threw " + error, error);
            }
            synchronized (this) {
                if (task.period > 0) task.next = tick + task.period;
                else task.cancel();
            }
        }
    }

    private static void check(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
    }
}
