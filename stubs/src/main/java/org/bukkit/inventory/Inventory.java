/*
 * Stand-in for the Paper API: an inventory that holds stacks. setItem and setContents store copies,
 * getItem hands back the stored stack itself, and addItem fills matching stacks before empty slots.
 * A block's inventory answers with the block's state as its holder and the block's location.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.inventory.InventoryType;

/**
 * Fixed-size slot array in which null marks an empty slot, written here as a class where the Paper
 * API has an interface; setItem and setContents store copies and turn air or amounts below one
 * into null, while addItem and firstEmpty scan only the first storageSize() slots.
 */
public class Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final Block block;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, InventoryType type, Component title) {
        this(holder, null, size, type, title);
    }

    /** The inventory of a container block. */
    public Inventory(Block block, int size, InventoryType type) { this(null, block, size, type, null); }

    private Inventory(InventoryHolder holder, Block block, int size, InventoryType type, Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.block = block;
        this.type = type;
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }

    public InventoryHolder getHolder() {
        return block != null && block.getState() instanceof InventoryHolder state ? state : holder;
    }

    public Location getLocation() {
        if (block != null) return block.getLocation();
        return holder instanceof Entity entity ? entity.getLocation() : null;
    }

    /** The title a view of this inventory shows. */
    public Component title() {
        if (title != null) return title;
        if (block != null && block.customName() != null) return block.customName();
        String name = type.name().charAt(0) + type.name().substring(1).toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Component.text(type == InventoryType.CHEST && items.length == 54 ? "Large Chest" : name);
    }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() < 1 ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        for (int slot = 0; slot < items.length; slot++) setItem(slot, slot < contents.length ? contents[slot] : null);
    }

    /** The slots addItem and firstEmpty use. */
    protected int storageSize() { return items.length; }

    public ItemStack[] getStorageContents() { return java.util.Arrays.copyOf(items, storageSize()); }

    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) if (items[slot] == null) return slot;
        return -1;
    }

    public boolean isEmpty() {
        for (ItemStack item : items) if (item != null) return false;
        return true;
    }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** Adds the stacks, merging into similar stacks first; what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack throws NullPointerException here, unlike Bukkit, whose addItem rejects
            // null with IllegalArgumentException.
            int amount = stack.getAmount();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack there = items[slot];
                if (there == null || !there.isSimilar(stack)) continue;
                int moved = Math.min(amount, there.getMaxStackSize() - there.getAmount());
                if (moved > 0) {
                    there.setAmount(there.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (items[slot] != null) continue;
                int moved = Math.min(amount, stack.getMaxStackSize());
                items[slot] = stack.clone();
                items[slot].setAmount(moved);
                amount -= moved;
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
