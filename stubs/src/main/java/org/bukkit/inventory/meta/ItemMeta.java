/* Stand-in for the Paper API: an item's display name, lore and persistent data. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class in this stub, whereas Paper's ItemMeta is an interface.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && o.getClass() == getClass() && Objects.equals(displayName, other.displayName)
                && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null) && data.equals(other.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, data); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (displayName != null) out.append('"').append(plain(displayName)).append('"');
        if (hasLore()) out.append(out.isEmpty() ? "" : " ").append(lore.stream().map(ItemMeta::plain).toList());
        return out.toString();
    }

    /** Name and lore as plain text, and the persistent data, for a file. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Names and lore are written as plain text, so colours and styling are lost on a round
        // trip, whereas Paper's serialization keeps formatted text.
        if (displayName != null) map.put("name", plain(displayName));
        if (hasLore()) map.put("lore", lore.stream().map(ItemMeta::plain).toList());
        if (!data.isEmpty()) map.put("data", data.serialize());
        return map;
    }

    @SuppressWarnings("unchecked")
    public void deserialize(Map<String, Object> map) {
        if (map.get("name") instanceof String name) displayName = Component.text(name);
        if (map.get("lore") instanceof List<?> lines) lore = lines.stream().map(line -> (Component) Component.text(String.valueOf(line))).toList();
        if (map.get("data") instanceof Map<?, ?> stored) data.deserialize((Map<String, Object>) stored);
    }

    protected static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }
}
