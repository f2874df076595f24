/* Stand-in for the Paper API: the base of piston extend and retract events. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

/** A piston moving; getBlock is the piston. */
public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final BlockFace direction;
    private boolean cancelled;

    protected BlockPistonEvent(Block piston, BlockFace direction) { super(piston); this.direction = direction; }

    /** The way the blocks move: the piston's facing when extending, the opposite when retracting. */
    public BlockFace getDirection() { return direction; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
