/* Stand-in for the Paper API: a drag of the cursor item across slots of an open view. */
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Fired when a player drags the cursor item over one or more slots. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    /** The cursor item before the drag. */
    public ItemStack getOldCursor() { return oldCursor; }
    /** The raw slots the drag covers. */
    public Set<Integer> getRawSlots() { return rawSlots; }
}
