/* Stand-in for the Paper API: a click on a slot of an open inventory view. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player clicks a slot. Raw slots count the top inventory first, then the bottom
 * one: raw slots below the top's size are top slots, the rest are bottom slots minus that size.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ItemStack cursor;
    private final ClickType click;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, ItemStack cursor, ClickType click, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.cursor = cursor;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public int getRawSlot() { return rawSlot; }
    /** The item on the cursor. */
    public ItemStack getCursor() { return cursor; }
    public ClickType getClick() { return click; }
    /** For NUMBER_KEY, the hotbar slot 0-8 of the pressed key; otherwise -1. */
    public int getHotbarButton() { return hotbarButton; }

    /** The item in the clicked slot, as the inventory gives it. */
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
}
