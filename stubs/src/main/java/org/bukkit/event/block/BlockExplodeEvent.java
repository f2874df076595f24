/* Stand-in for the Paper API: a block (bed, respawn anchor) exploding. */
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

/** Fired when a block explodes; blocks removed from blockList are spared. */
public class BlockExplodeEvent extends BlockEvent {
    private final List<Block> blocks;

    public BlockExplodeEvent(Block block, List<Block> blocks) { super(block); this.blocks = blocks; }

    /** The blocks the explosion will destroy; the live list the caller passed in. */
    public List<Block> blockList() { return blocks; }
}
