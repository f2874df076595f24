/*
 * One death grave: who it belongs to, when it was made, where its chest (and optional second chest
 * half and sign) stand, the experience it holds and the items last saved from it. The owner may
 * open it at any time; everyone else may once its lock has run out, a fixed time after it was
 * made. Only the experience flag and the item list change after construction.
 */
package nortevo.survivaltools.grave;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A grave chest left where a player died. */
public final class Grave {
    /**
     * Fifteen minutes in milliseconds: how long only the owner may open a new grave.
     */
    private static final long LOCK_MILLIS = 15L * 60L * 1000L;

    private final String id;
    private final UUID owner;
    private final String ownerName;
    private final Lock lock;
    private final String world;
    private final int x;
    private final int y;
    private final int z;
    // The second half of a double chest; all null for a single chest.
    private final Integer x2;
    private final Integer y2;
    private final Integer z2;
    // The sign above the chest; all null when none could be placed.
    private final Integer signX;
    private final Integer signY;
    private final Integer signZ;
    private final int xp;
    private boolean xpGiven;
    private List<ItemStack> items;

    public Grave(String id, UUID owner, String ownerName, long createdAt, String world,
                 int x, int y, int z, Integer x2, Integer y2, Integer z2,
                 Integer signX, Integer signY, Integer signZ,
                 int xp, boolean xpGiven, List<ItemStack> items) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.lock = new Lock(createdAt);
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.signX = signX;
        this.signY = signY;
        this.signZ = signZ;
        this.xp = xp;
        this.xpGiven = xpGiven;
        this.items = List.copyOf(items);
    }

    public String id() { return id; }
    public UUID owner() { return owner; }
    public String ownerName() { return ownerName; }
    public String world() { return world; }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public Integer x2() { return x2; }
    public Integer y2() { return y2; }
    public Integer z2() { return z2; }
    public Integer signX() { return signX; }
    public Integer signY() { return signY; }
    public Integer signZ() { return signZ; }
    public int xp() { return xp; }
    public boolean xpGiven() { return xpGiven; }
    public void xpGiven(boolean xpGiven) { this.xpGiven = xpGiven; }

    /** The items last saved from the chest; the list cannot be modified. */
    public List<ItemStack> items() { return items; }

    /** Replaces the saved items with a copy of the given list. */
    public void items(List<ItemStack> items) { this.items = List.copyOf(items); }

    /** When the grave was made and when it opens to everyone. */
    public Lock lock() { return lock; }

    /** True while the grave holds experience that has not been given back yet. */
    public boolean hasUnclaimedXp() { return xp > 0 && !xpGiven; }

    /** The owner may always open the grave; anyone else only once the lock has run out. */
    public boolean allows(Player player) {
        return player.getUniqueId().equals(owner) || System.currentTimeMillis() >= lock.opensAt();
    }

    /**
     * The grave's creation time in wall-clock milliseconds, which decides when it opens to
     * everyone.
     */
    public record Lock(long createdAt) {
        /** The moment, in wall-clock milliseconds, from which anyone may open the grave. */
        public long opensAt() { return createdAt + LOCK_MILLIS; }
    }
}
