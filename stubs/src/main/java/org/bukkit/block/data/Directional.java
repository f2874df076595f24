/* Stand-in for the Paper API: a block that faces a direction. */
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
    default BlockFace getFacing() { return BlockFace.valueOf(get("facing").toUpperCase(Locale.ROOT)); }
    default void setFacing(BlockFace facing) { set("facing", facing.name().toLowerCase(Locale.ROOT)); }
}
