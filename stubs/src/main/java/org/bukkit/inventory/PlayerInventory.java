/* Stand-in for the Paper API: a player's 41 slots, 0-35 storage (0 the held hotbar slot), 36-39 armour, 40 off hand. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * The main hand is fixed at slot 0 here, whereas in Paper it follows the player's selected hotbar
 * slot.
 */
public final class PlayerInventory extends Inventory {
    private static final int HELD = 0, OFF_HAND = 40;

    public PlayerInventory(Player player) { super(player, 41, InventoryType.PLAYER, Component.text(player.getName())); }

    @Override protected int storageSize() { return 36; }

    public ItemStack getItemInMainHand() { return orAir(getItem(HELD)); }
    public void setItemInMainHand(ItemStack item) { setItem(HELD, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }
}
