/* Stand-in for the Paper API: a scheduled task, cancelled through cancel. */
package org.bukkit.scheduler;

import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/**
 * A class here, whereas Paper's BukkitTask is an interface.
 */
public final class BukkitTask {
    private final int id;
    private final Plugin owner;
    final Runnable work;
    final long period;
    long next;
    Future<?> future;
    private volatile boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable work, long next, long period) {
        this.id = id;
        this.owner = owner;
        this.work = work;
        this.next = next;
        this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        cancelled = true;
        if (future != null) future.cancel(false);
    }
}
