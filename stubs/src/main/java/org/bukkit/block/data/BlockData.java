/* Stand-in for the Paper API: a block's material and its properties (facing, half, open, type...). */
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    BlockData clone();

    /** A property as text, as the console's set line names it ("facing", "half", "open", "type"), or null. */
    String get(String key);
    void set(String key, String value);
    /** MATERIAL[key=value,...]. */
    String getAsString();
}
