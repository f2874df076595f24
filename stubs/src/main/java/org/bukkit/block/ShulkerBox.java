/* Stand-in for the Paper API: a shulker box's state, of a placed box or, detached, of a box item. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class ShulkerBox extends Container {
    private final Inventory own;

    public ShulkerBox(Block block) {
        super(block);
        own = null;
    }

    /** The state an item carries: its own 27 slots. */
    public ShulkerBox(Material type) {
        super(null, type);
        own = new Inventory(this, 27, InventoryType.SHULKER_BOX, null);
    }

    @Override
    public Inventory getInventory() { return own != null ? own : super.getInventory(); }

    /** A detached copy with copies of the contents. */
    public ShulkerBox copy() {
        ShulkerBox copy = new ShulkerBox(getType());
        copy.own.setContents(getInventory().getContents());
        return copy;
    }
}
