/* Stand-in for the Paper API: a world's time jumping forward, such as the night being slept away. */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;

/** Fired before a world's time skips ahead; cancelling keeps the time. */
public class TimeSkipEvent extends WorldEvent implements Cancellable {
    /** Why the time skips. */
    public enum SkipReason { NIGHT_SKIP }

    private final SkipReason reason;
    private final long skipAmount;
    private boolean cancelled;

    public TimeSkipEvent(World world, SkipReason reason, long skipAmount) {
        super(world);
        this.reason = reason;
        this.skipAmount = skipAmount;
    }

    public SkipReason getSkipReason() { return reason; }
    /** How many ticks the time moves forward. */
    public long getSkipAmount() { return skipAmount; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
