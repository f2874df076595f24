/* Stand-in for the Paper API: an item frame or painting being broken. */
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;

/** Fired when a hanging entity breaks; cancelling keeps it. */
public class HangingBreakEvent extends HangingEvent implements Cancellable {
    private boolean cancelled;

    public HangingBreakEvent(Hanging hanging) { super(hanging); }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
