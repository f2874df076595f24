/* Stand-in for the Paper API: a player joining the server. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player joins. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) { super(player); }
}
