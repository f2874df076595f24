/* Stand-in for the Paper API: the base of every event about one block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event that happens at a block. */
public abstract class BlockEvent extends Event {
    private final Block block;

    protected BlockEvent(Block block) { this.block = block; }

    /** The block the event is about. */
    public Block getBlock() { return block; }
}
