/* Stand-in for the Paper API: a player leaving the server. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player leaves. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) { super(player); }
}
