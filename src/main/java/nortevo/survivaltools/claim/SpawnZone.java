/*
 * The server's single spawn area, held as an immutable world, chunk region and pair of mob and PvP
 * switches. The with methods return a changed copy.
 */
package nortevo.survivaltools.claim;

import org.bukkit.Location;

/** The one spawn area of the server. */
public final class SpawnZone {
    private final String world;
    private final ClaimRegion region;
    private final boolean mobs;  // natural mob spawns allowed
    private final boolean pvp;   // players may hurt each other here

    public SpawnZone(String world, ClaimRegion region, boolean mobs, boolean pvp) {
        this.world = world;
        this.region = region;
        this.mobs = mobs;
        this.pvp = pvp;
    }

    public String world() { return world; }
    public ClaimRegion region() { return region; }
    public boolean mobs() { return mobs; }
    public boolean pvp() { return pvp; }

    public boolean contains(Location location) {
        // World names match case-insensitively. A null world is never inside.
        if (location.getWorld() == null || !location.getWorld().getName().equalsIgnoreCase(world)) return false;
        // Block coordinates are floored to chunks with >> 4 before the region test.
        return region.contains(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public SpawnZone withMobs(boolean mobs) { return new SpawnZone(world, region, mobs, pvp); }

    public SpawnZone withPvp(boolean pvp) { return new SpawnZone(world, region, mobs, pvp); }
}
