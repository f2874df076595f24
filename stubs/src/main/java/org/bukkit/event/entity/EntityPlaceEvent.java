/* Stand-in for the Paper API: a player placing an entity (boat, minecart, armor stand). */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when an entity is placed; getEntity is the placed entity. */
public class EntityPlaceEvent extends EntityEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public EntityPlaceEvent(Entity entity, Player player) { super(entity); this.player = player; }

    /** The placing player, or null. */
    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
