/* Stand-in for the Paper API: a block that owns an inventory. */
package org.bukkit.inventory;

public interface BlockInventoryHolder extends InventoryHolder { }
