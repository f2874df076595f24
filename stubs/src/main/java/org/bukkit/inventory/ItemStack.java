/*
 * Stand-in for the Paper API: a stack of one material with an optional meta. getItemMeta hands out
 * a copy and setItemMeta stores a copy, as the real API does. serialize and deserialize are how
 * YamlConfiguration writes stacks into files and reads them back.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.equals(emptyMeta()); }
    public ItemMeta getItemMeta() { return meta == null ? emptyMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack other && isSimilar(other) && other.amount == amount; }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    /** MATERIAL xAMOUNT, then the name, lore and what a shulker box holds when there are any. */
    @Override
    public String toString() { return type + " x" + amount + (hasItemMeta() ? " " + meta : ""); }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", meta.serialize());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) {
            ItemMeta read = stack.emptyMeta();
            read.deserialize((Map<String, Object>) meta);
            stack.meta = read;
        }
        return stack;
    }

    /** Serialized stacks in slot order, null for empty slots. */
    public static List<Object> serializeAll(ItemStack[] items) {
        List<Object> out = new ArrayList<>();
        for (ItemStack item : items) out.add(item == null ? null : item.serialize());
        return out;
    }

    private ItemMeta emptyMeta() { return type.name().endsWith("SHULKER_BOX") ? new BlockStateMeta(type) : new ItemMeta(); }
}
