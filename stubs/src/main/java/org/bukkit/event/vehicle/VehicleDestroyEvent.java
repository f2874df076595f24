/* Stand-in for the Paper API: a boat or minecart being destroyed. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired when a vehicle is destroyed; cancelling keeps it. */
public class VehicleDestroyEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private final Entity attacker;
    private boolean cancelled;

    public VehicleDestroyEvent(Vehicle vehicle, Entity attacker) { this.vehicle = vehicle; this.attacker = attacker; }

    public Vehicle getVehicle() { return vehicle; }
    /** The entity destroying it, or null. */
    public Entity getAttacker() { return attacker; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
