/* Stand-in for the Paper API: a block that can hold water. */
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    default void setWaterlogged(boolean waterlogged) { set("waterlogged", Boolean.toString(waterlogged)); }
}
