/* Stand-in for the Paper API: the block data of every material, with properties by name for doors, gates and chests. */
package org.bukkit.block.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Gate;

public class SimpleBlockData implements BlockData {
    private final Material material;
    private Map<String, String> values = new LinkedHashMap<>();

    private SimpleBlockData(Material material, String... defaults) {
        this.material = material;
        for (int i = 0; i < defaults.length; i += 2) values.put(defaults[i], defaults[i + 1]);
    }

    public static BlockData of(Material material) {
        String name = material.name();
        if (name.endsWith("_DOOR") && !name.endsWith("TRAPDOOR")) {
            return new DoorData(material);
        }
        if (name.endsWith("_FENCE_GATE")) return new GateData(material);
        if (material == Material.CHEST || material == Material.TRAPPED_CHEST) return new ChestData(material);
        // Every other material gets no properties here, though in Paper stairs, slabs and many
        // others carry some.
        return new SimpleBlockData(material);
    }

    @Override public Material getMaterial() { return material; }
    @Override public String get(String key) { return values.get(key); }

    @Override
    public void set(String key, String value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException(material + " has no " + key);
        values.put(key, value);
    }

    @Override
    public SimpleBlockData clone() {
        try {
            SimpleBlockData copy = (SimpleBlockData) super.clone();
            copy.values = new LinkedHashMap<>(values);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public String getAsString() {
        // Paper writes the namespaced lower-case key, as minecraft:oak_door[...]; this uses the
        // enum name.
        StringBuilder text = new StringBuilder(material.name());
        if (!values.isEmpty()) text.append(values.toString().replace('{', '[').replace('}', ']').replace(", ", ","));
        return text.toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof SimpleBlockData other && other.material == material && other.values.equals(values); }

    @Override
    public int hashCode() { return material.hashCode() * 31 + values.hashCode(); }

    static final class DoorData extends SimpleBlockData implements Door {
        /**
         * Paper's door data also has hinge and powered properties, which this lacks.
         */
        DoorData(Material material) { super(material, "facing", "north", "half", "bottom", "open", "false"); }
    }

    static final class GateData extends SimpleBlockData implements Gate {
        GateData(Material material) { super(material, "facing", "north", "open", "false"); }
    }

    static final class ChestData extends SimpleBlockData implements Chest {
        ChestData(Material material) { super(material, "facing", "north", "type", "single", "waterlogged", "false"); }
    }
}
