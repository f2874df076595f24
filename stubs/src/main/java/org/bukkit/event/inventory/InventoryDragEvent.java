/* Stand-in for the Paper API: a drag of the cursor item across slots of an open view. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Fired when a player drags the cursor item over one or more slots. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor) {
        super(view);
        this.oldCursor = oldCursor;
    }

    /** The cursor item before the drag. */
    public ItemStack getOldCursor() { return oldCursor; }
}
