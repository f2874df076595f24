/* Stand-in for the Paper API: a fluid flowing from one block into another. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/** Fired when water or lava flows from getBlock into getToBlock. */
public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private final Block to;
    private boolean cancelled;

    public BlockFromToEvent(Block block, Block to) { super(block); this.to = to; }

    /** The block the fluid flows into. */
    public Block getToBlock() { return to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
