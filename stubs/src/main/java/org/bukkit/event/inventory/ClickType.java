/* Stand-in for the Paper API: how a slot was clicked. */
package org.bukkit.event.inventory;

public enum ClickType {
    SHIFT_LEFT,
    /** A number key 1-9 swaps the clicked slot with that hotbar slot. */
    NUMBER_KEY,
    /** The off-hand key swaps the clicked slot with the off hand. */
    SWAP_OFFHAND
}
