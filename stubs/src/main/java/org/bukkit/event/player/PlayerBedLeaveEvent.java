/* Stand-in for the Paper API: a player getting out of bed. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player leaves a bed. */
public class PlayerBedLeaveEvent extends PlayerEvent {
    public PlayerBedLeaveEvent(Player player) { super(player); }
}
