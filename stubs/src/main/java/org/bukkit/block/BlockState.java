/* Stand-in for the Paper API: a snapshot of a block's state, written back by update. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) { this(block, block.getType()); }

    protected BlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public Location getLocation() { return block == null ? null : block.getLocation(); }

    public boolean update(boolean force, boolean applyPhysics) {
        if (block == null || (!force && block.getType() != type)) return false;
        apply(block);
        return true;
    }

    /** Writes what the state changed into the block. */
    protected void apply(Block target) { }
}
