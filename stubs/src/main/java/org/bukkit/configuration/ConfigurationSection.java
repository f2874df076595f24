/*
 * Stand-in for the Paper API: a section of a configuration, keys to values, where a dotted path
 * reaches into nested sections. Typed getters give the default when the value is missing or of
 * another type.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a plain class, not Paper's interface, with no defaults section behind it, so a missing
 * path falls back only to the default passed in.
 */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this section; with deep, the paths of nested sections' keys too. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection inner) {
                for (String sub : inner.getKeys(true)) keys.add(key + "." + sub);
            }
        });
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.getOrDefault(path, def);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection inner ? inner.get(path.substring(dot + 1), def) : def;
    }

    /** Sets the value, making sections along the path; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection inner = getConfigurationSection(head);
        if (inner == null) {
            if (value == null) return;
            inner = new ConfigurationSection();
            values.put(head, inner);
        }
        inner.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Paper keeps only strings and primitive wrappers; this turns any non-null item, a map
        // too, into text.
        if (getList(path) != null) for (Object item : getList(path)) if (item != null) out.add(item.toString());
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (getList(path) == null) return out;
        for (Object item : getList(path)) {
            // Paper parses any string that fits an int; the nine-digit limit here drops
            // "1234567890", for one.
            if (item instanceof Number n) out.add(n.intValue());
            else if (item instanceof String text && text.matches("-?\\d{1,9}")) out.add(Integer.parseInt(text));
        }
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (getList(path) != null) for (Object item : getList(path)) if (item instanceof Map<?, ?> map) out.add(map);
        return out;
    }
}
