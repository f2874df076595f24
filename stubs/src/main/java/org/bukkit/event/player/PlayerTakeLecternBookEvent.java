/* Stand-in for the Paper API: a player taking the book off a lectern. */
package org.bukkit.event.player;

import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player takes a lectern's book; cancelling leaves it there. */
public class PlayerTakeLecternBookEvent extends PlayerEvent implements Cancellable {
    private final Lectern lectern;
    private boolean cancelled;

    public PlayerTakeLecternBookEvent(Player player, Lectern lectern) { super(player); this.lectern = lectern; }

    public Lectern getLectern() { return lectern; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
