/* Stand-in for the Paper API: values kept on an item under namespaced keys. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A value stored under another type gives null here, whereas Paper throws
        // IllegalArgumentException when a value exists but the given type cannot read it.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }
    public void remove(NamespacedKey key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }

    public void deserialize(Map<String, Object> map) {
        map.forEach((key, value) -> values.put(new NamespacedKey(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1)), value));
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer other && other.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
