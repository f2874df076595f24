/* Stand-in for the Paper API: an item frame or painting being placed. */
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a hanging entity is placed; cancelling removes it. */
public class HangingPlaceEvent extends HangingEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public HangingPlaceEvent(Hanging hanging, Player player) { super(hanging); this.player = player; }

    /** The placing player, or null. */
    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
