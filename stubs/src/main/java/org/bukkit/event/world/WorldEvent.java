/* Stand-in for the Paper API: the base of every event about one world. */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

/** An event that happens in a world. */
public abstract class WorldEvent extends Event {
    private final World world;

    protected WorldEvent(World world) { this.world = world; }

    public World getWorld() { return world; }
}
