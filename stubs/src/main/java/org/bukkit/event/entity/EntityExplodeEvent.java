/* Stand-in for the Paper API: an entity (creeper, TNT) exploding. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** Fired when an entity explodes; blocks removed from blockList are spared. */
public class EntityExplodeEvent extends EntityEvent {
    private final Location location;
    private final List<Block> blocks;

    public EntityExplodeEvent(Entity entity, Location location, List<Block> blocks) {
        super(entity);
        this.location = location;
        this.blocks = blocks;
    }

    /** The blocks the explosion will destroy; the live list the caller passed in. */
    public List<Block> blockList() { return blocks; }
    /** Where the explosion happens. */
    public Location getLocation() { return location; }
}
