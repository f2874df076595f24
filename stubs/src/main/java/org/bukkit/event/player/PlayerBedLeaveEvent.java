/* Stand-in for the Paper API: a player getting out of bed. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Fired when a player leaves a bed. */
public class PlayerBedLeaveEvent extends PlayerEvent {
    private final Block bed;

    public PlayerBedLeaveEvent(Player player, Block bed) { super(player); this.bed = bed; }

    public Block getBed() { return bed; }
}
