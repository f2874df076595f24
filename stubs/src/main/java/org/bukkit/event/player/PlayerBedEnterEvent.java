/* Stand-in for the Paper API: a player trying to get into bed. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player tries to enter a bed; getBedEnterResult says whether the game allows it. */
public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    /** The game's verdict on the attempt; only OK means the player lies down. */
    public enum BedEnterResult { OK, NOT_POSSIBLE_NOW }

    private final BedEnterResult result;
    private boolean cancelled;

    public PlayerBedEnterEvent(Player player, BedEnterResult result) {
        super(player);
        this.result = result;
    }

    public BedEnterResult getBedEnterResult() { return result; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
