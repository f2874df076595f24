/* Stand-in for the Paper API: a block state that holds the block's live inventory. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public class Container extends BlockState implements BlockInventoryHolder {
    public Container(Block block) { super(block); }
    protected Container(Block block, Material type) { super(block, type); }

    @Override
    public Inventory getInventory() { return getBlock().inventory(); }
}
