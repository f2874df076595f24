/* Stand-in for the Paper API: a player emptying a bucket. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player emptying a bucket; cancelling leaves the block and bucket alone. */
public class PlayerBucketEmptyEvent extends PlayerEvent implements Cancellable {
    private final Block block;
    private boolean cancelled;

    public PlayerBucketEmptyEvent(Player player, Block block) { super(player); this.block = block; }

    /** The block the fluid goes into or comes from. */
    public Block getBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
