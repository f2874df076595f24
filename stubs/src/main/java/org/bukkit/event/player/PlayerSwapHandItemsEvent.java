/* Stand-in for the Paper API: a player swapping the items in their two hands. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** Fired when a player swaps hands; the items are those each hand will hold after the swap. */
public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private final ItemStack mainHand;
    private final ItemStack offHand;
    private boolean cancelled;

    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHand, ItemStack offHand) {
        super(player);
        this.mainHand = mainHand;
        this.offHand = offHand;
    }

    /** The item going into the main hand. */
    public ItemStack getMainHandItem() { return mainHand; }
    /** The item going into the off hand. */
    public ItemStack getOffHandItem() { return offHand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
