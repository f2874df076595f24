/*
 * Holds one claim's state: a fixed id and world, a changeable owner, an optional name, a region,
 * and friends keyed by player UUID. Friend expiry is checked against the current time on every
 * read. Expired entries stay in the map until removed, but every lookup and count ignores them.
 * Ownership transfer and resizing are package-private, so only code in this package can move or
 * reassign land.
 */
package nortevo.survivaltools.claim;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A piece of owned land: a chunk region, an owner, and a set of friends. */
public final class Claim {

    private final UUID id;
    private UUID owner;
    private String ownerName;
    private String name; // optional deed name
    private final String world;
    private ClaimRegion region;
    /**
     * Insertion order is kept, so friends() lists friends in the order they were added. Re-adding
     * an existing id replaces the entry but keeps its original position.
     */
    private final Map<UUID, Friend> friends = new LinkedHashMap<>();

    public Claim(UUID id, UUID owner, String ownerName, String world, ClaimRegion region) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.world = world;
        this.region = region;
    }

    public UUID id() { return id; }
    public UUID owner() { return owner; }
    public String ownerName() { return ownerName; }
    public void ownerName(String n) { this.ownerName = n; }

    /** Reassign ownership to another player. */
    void transferTo(UUID newOwner, String newOwnerName) {
        this.owner = newOwner;
        this.ownerName = newOwnerName;
    }
    /** The deed name, or empty when unset. */
    public String name() { return name == null ? "" : name; }
    /**
     * Null or blank input clears the name, so name() gives "" and land() falls back to "land". For
     * example, "  " gives "land".
     */
    public void name(String n) { this.name = n == null || n.isBlank() ? null : n; }
    /** What to call this land for messages: its name when set, otherwise "land". */
    public String land() { return name().isEmpty() ? "land" : name(); }
    public String world() { return world; }
    public ClaimRegion region() { return region; }
    void resizeTo(ClaimRegion region) { this.region = region; }

    /**
     * A null player gives false.
     */
    public boolean isOwner(UUID player) { return owner.equals(player); }

    public boolean isFriend(UUID player) { return friend(player) != null; }

    /** Whether {@code player} may use the given claim feature (owners always may; friends only if granted). */
    public boolean allows(UUID player, FriendPerm perm) {
        // The owner passes without needing a friend entry or any granted permission.
        if (isOwner(player)) return true;
        Friend f = friend(player);
        return f != null && f.allows(perm);
    }

    public Friend friend(UUID player) {
        Friend f = friends.get(player);
        // An expired friend counts as absent here, even though it is still stored.
        return f != null && !f.expired(System.currentTimeMillis()) ? f : null;
    }

    public Collection<Friend> friends() {
        long now = System.currentTimeMillis();
        // Returns a snapshot filtered at a single moment; the list cannot be modified.
        return friends.values().stream().filter(f -> !f.expired(now)).toList();
    }

    /** How many non-expired friends this claim has. */
    public int friendCount() {
        // Builds the filtered list on every call, so the cost grows with all stored friends,
        // expired ones included.
        return friends().size();
    }

    /**
     * Replaces any existing entry with the same id.
     */
    public void addFriend(Friend f) { friends.put(f.id(), f); }
    /**
     * Returns the stored entry even if it had expired, or null if there was none.
     */
    public Friend removeFriend(UUID player) { return friends.remove(player); }
}
