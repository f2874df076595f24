/*
 * A trusted player on one claim, with a switch for each FriendPerm and an optional expiry time.
 * The constructor copies the given switches into its own map, filling every action, so missing
 * entries read false and later edits through set or setAll never reach the caller's map. copy
 * relies on the same constructor to make an independent Friend.
 */
package nortevo.survivaltools.claim;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/** A player someone trusts on a claim, with one switch per action. */
public final class Friend {
    private final UUID id;
    private String name;
    private final EnumMap<FriendPerm, Boolean> perms;
    /**
     * Fixed at construction. Changing it means building a new Friend.
     */
    private final long expiresAt;

    public Friend(UUID id, String name, Map<FriendPerm, Boolean> perms) { this(id, name, perms, 0); }

    public Friend(UUID id, String name, Map<FriendPerm, Boolean> perms, long expiresAt) {
        this.id = id;
        this.name = name;
        this.expiresAt = expiresAt;
        this.perms = new EnumMap<>(FriendPerm.class);
        for (FriendPerm perm : FriendPerm.values()) {
            // Missing actions become false, so every action always has an entry.
            this.perms.put(perm, perms.getOrDefault(perm, false));
        }
    }

    public UUID id() { return id; }
    public String name() { return name; }
    public void name(String name) { this.name = name; }

    public boolean allows(FriendPerm perm) { return perms.getOrDefault(perm, false); }

    /** 0 means the trust never stops. Anything else is a wall-clock millisecond timestamp. */
    public long expiresAt() { return expiresAt; }

    /**
     * 0 never expires. Otherwise it is expired from that moment on: with expiresAt 1000, now 1000
     * already counts.
     */
    public boolean expired(long now) { return expiresAt != 0 && now >= expiresAt; }

    /** An independent copy with the same name, switches and expiry. */
    Friend copy() { return new Friend(id, name, perms, expiresAt); }

    public void set(FriendPerm perm, boolean value) { perms.put(perm, value); }

    /** Turns every switch to the same state. */
    public void setAll(boolean value) {
        for (FriendPerm perm : FriendPerm.values()) perms.put(perm, value);
    }
}
