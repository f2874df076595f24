/* Stand-in for the Paper API: a player taking or putting an item on an armor stand. */
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player swaps items with an armor stand; cancelling stops the swap. */
public class PlayerArmorStandManipulateEvent extends PlayerEvent implements Cancellable {
    private final ArmorStand stand;
    private boolean cancelled;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand) { super(player); this.stand = stand; }

    /** The armor stand. */
    public ArmorStand getRightClicked() { return stand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
