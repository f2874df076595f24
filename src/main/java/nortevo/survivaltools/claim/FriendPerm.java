/*
 * The actions a claim owner can switch per friend, each carrying the lowercase key used in
 * claims.yml and zone.yml.
 */
package nortevo.survivaltools.claim;

/** The five actions a claim can grant each of its friends. */
public enum FriendPerm {
    BUILD("build"), CHESTS("chests"), USE("use"), ATTACK("attack"), PICKUP("pickup");

    private final String key;

    FriendPerm(String key) { this.key = key; }

    /** Where this action is stored in the yml files. */
    public String key() { return key; }

    public static FriendPerm byKey(String key) {
        // Case-insensitive. It returns null for an unknown key rather than throwing.
        for (FriendPerm perm : values()) if (perm.key.equalsIgnoreCase(key)) return perm;
        return null;
    }
}
