/* Stand-in for the Paper API: a creature spawning, with the reason. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Fired when a creature spawns; cancelling stops the spawn. */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    /** Why the creature spawned. */
    public enum SpawnReason { NATURAL, CUSTOM, COMMAND, SPAWNER_EGG }

    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) { super(entity); this.reason = reason; }

    /** Where the creature spawns: the entity's location. */
    public Location getLocation() { return getEntity().getLocation(); }
    public SpawnReason getSpawnReason() { return reason; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
