/* Stand-in for the Paper API: a player harvesting a block without breaking it (berries). */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player harvests a block; cancelling stops the harvest. */
public class PlayerHarvestBlockEvent extends PlayerEvent implements Cancellable {
    private final Block block;
    private boolean cancelled;

    public PlayerHarvestBlockEvent(Player player, Block block) { super(player); this.block = block; }

    public Block getHarvestedBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
