/* Stand-in for the Paper API: an item frame or painting being broken by an entity. */
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;

/** Fired when an entity, such as a player, breaks a hanging entity. */
public class HangingBreakByEntityEvent extends HangingBreakEvent {
    private final Entity remover;

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) { super(hanging); this.remover = remover; }

    /** The entity that broke it. */
    public Entity getRemover() { return remover; }
}
