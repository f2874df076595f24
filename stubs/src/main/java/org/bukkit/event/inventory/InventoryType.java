/* Stand-in for the Paper API: the kinds of inventory. */
package org.bukkit.event.inventory;

/** The kind of an inventory. CRAFTING is the player's own inventory screen's top part. */
public enum InventoryType { CHEST, PLAYER, CRAFTING, ANVIL, SHULKER_BOX }
