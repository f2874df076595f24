/* Stand-in for the Paper API: the base of every event about one entity. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An event that happens to an entity. */
public abstract class EntityEvent extends Event {
    private final Entity entity;

    protected EntityEvent(Entity entity) { this.entity = entity; }

    /** The entity the event is about. */
    public Entity getEntity() { return entity; }
}
