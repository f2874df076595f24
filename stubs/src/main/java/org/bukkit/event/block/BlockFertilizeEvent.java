/* Stand-in for the Paper API: bone meal used on a block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a block is fertilized, by a player or not. */
public class BlockFertilizeEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public BlockFertilizeEvent(Block block, Player player) { super(block); this.player = player; }

    /** The fertilizing player, or null, for example for a dispenser. */
    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
