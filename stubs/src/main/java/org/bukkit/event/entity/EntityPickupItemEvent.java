/* Stand-in for the Paper API: a living entity picking up a dropped item. */
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** Fired when a player or mob picks up an item; cancelling leaves it on the ground. */
public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
    private final Item item;
    private boolean cancelled;

    public EntityPickupItemEvent(LivingEntity entity, Item item) { super(entity); this.item = item; }

    /** The entity picking the item up. */
    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    /** The dropped item entity. */
    public Item getItem() { return item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
