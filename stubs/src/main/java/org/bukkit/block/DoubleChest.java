/* Stand-in for the Paper API: the holder of a double chest's shared inventory, with its two halves. */
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class DoubleChest implements InventoryHolder {
    private final DoubleChestInventory inventory;

    public DoubleChest(DoubleChestInventory inventory) { this.inventory = inventory; }

    @Override public Inventory getInventory() { return inventory; }
    public InventoryHolder getLeftSide() { return new Chest(inventory.leftSide()); }
    public InventoryHolder getRightSide() { return new Chest(inventory.rightSide()); }
}
