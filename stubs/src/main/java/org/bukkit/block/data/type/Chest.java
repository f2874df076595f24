/* Stand-in for the Paper API: a chest's data, single or one half of a double chest. */
package org.bukkit.block.data.type;

import java.util.Locale;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

public interface Chest extends Directional, Waterlogged {
    enum Type { SINGLE, LEFT, RIGHT }

    default Type getType() { return Type.valueOf(get("type").toUpperCase(Locale.ROOT)); }
    default void setType(Type type) { set("type", type.name().toLowerCase(Locale.ROOT)); }
}
