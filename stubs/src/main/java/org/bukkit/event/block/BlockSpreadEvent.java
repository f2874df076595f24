/* Stand-in for the Paper API: fire, grass and the like spreading to a block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

/** Fired when something spreads into getBlock. */
public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    private final BlockState newState;
    private boolean cancelled;

    /** The source block is part of the real signature but no caller reads it, so it is not kept. */
    public BlockSpreadEvent(Block block, Block source, BlockState newState) { super(block); this.newState = newState; }

    /** What the block will become. */
    public BlockState getNewState() { return newState; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
