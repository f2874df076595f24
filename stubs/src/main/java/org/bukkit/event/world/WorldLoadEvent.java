/* Stand-in for the Paper API: a world having been loaded. */
package org.bukkit.event.world;

import org.bukkit.World;

/** Fired when a world is loaded. */
public class WorldLoadEvent extends WorldEvent {
    public WorldLoadEvent(World world) { super(world); }
}
