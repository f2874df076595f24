/* Stand-in for the Paper API: a block being set on fire. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a block catches fire, by a player or otherwise. */
public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public BlockIgniteEvent(Block block, Player player) { super(block); this.player = player; }

    /** The igniting player, or null when no player caused it. */
    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
