/* Stand-in for the Paper API: the 54 slots two chest halves share, the left half's first. */
package org.bukkit.inventory;

import org.bukkit.block.Block;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.inventory.InventoryType;

public final class DoubleChestInventory extends Inventory {
    private final Block left, right;

    /** Joins the halves, taking over what each held on its own. */
    public DoubleChestInventory(Block left, Block right, Inventory leftHeld, Inventory rightHeld) {
        super(left, 54, InventoryType.CHEST);
        this.left = left;
        this.right = right;
        ItemStack[] all = new ItemStack[54];
        copy(leftHeld, all, 0);
        copy(rightHeld, all, 27);
        setContents(all);
    }

    private static void copy(Inventory half, ItemStack[] all, int from) {
        if (half == null || half.getSize() != 27) return;
        System.arraycopy(half.getContents(), 0, all, from, 27);
    }

    public Block leftSide() { return left; }
    public Block rightSide() { return right; }

    @Override
    public InventoryHolder getHolder() { return new DoubleChest(this); }
}
