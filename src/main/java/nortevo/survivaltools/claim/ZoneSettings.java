/*
 * Reads the claim rules from zone.yml into an immutable value, applying defaults and bounds. A
 * missing file is read as an empty config, so every key takes its default. fallback builds the
 * same values an empty file would produce, and ClaimService uses it before its first load.
 */
package nortevo.survivaltools.claim;

import java.io.File;
import java.util.EnumMap;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** The claim rules an admin edits in zone.yml, kept separate from claims.yml. */
public final class ZoneSettings {
    private final int minChunks;
    private final int maxChunks;
    private final int defaultChunks;
    private final int maxClaims;
    private final int maxFriends;
    private final List<String> disabledWorlds;
    private final EnumMap<FriendPerm, Boolean> newFriend;

    private ZoneSettings(int minChunks, int maxChunks, int defaultChunks, int maxClaims,
                         int maxFriends, List<String> disabledWorlds,
                         EnumMap<FriendPerm, Boolean> newFriend) {
        this.minChunks = minChunks;
        this.maxChunks = maxChunks;
        this.defaultChunks = defaultChunks;
        this.maxClaims = maxClaims;
        this.maxFriends = maxFriends;
        this.disabledWorlds = disabledWorlds;
        this.newFriend = newFriend;
    }

    public static ZoneSettings load(SurvivalToolsPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "zone.yml");
        YamlConfiguration cfg = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();

        // At least 1, and 4 when absent.
        int minChunks = Math.max(1, cfg.getInt("min-chunks", 4));
        int maxChunks = cfg.getInt("max-chunks", 64);
        // max is raised to min when set lower. For example min 8 with max 5 gives 8 and 8.
        if (maxChunks < minChunks) maxChunks = minChunks;
        // Defaults to the resolved minChunks when absent.
        int defaultChunks = cfg.getInt("default-chunks", minChunks);

        EnumMap<FriendPerm, Boolean> newFriend = new EnumMap<>(FriendPerm.class);
        ConfigurationSection defaults = cfg.getConfigurationSection("default-friend");
        for (FriendPerm perm : FriendPerm.values()) {
            // New friends get BUILD and USE by default. A default-friend section overrides only
            // the keys it lists.
            boolean fallback = perm == FriendPerm.BUILD || perm == FriendPerm.USE;
            newFriend.put(perm, defaults == null ? fallback : defaults.getBoolean(perm.key(), fallback));
        }

        return new ZoneSettings(minChunks, maxChunks, defaultChunks,
                Math.max(1, cfg.getInt("max-claims-per-player", 3)),
                Math.max(0, cfg.getInt("max-friends", 10)),
                cfg.getStringList("disabled-worlds"), newFriend);
    }

    public static ZoneSettings fallback() {
        EnumMap<FriendPerm, Boolean> newFriend = new EnumMap<>(FriendPerm.class);
        for (FriendPerm perm : FriendPerm.values()) {
            newFriend.put(perm, perm == FriendPerm.BUILD || perm == FriendPerm.USE);
        }
        // 4, 64, 4, 3 and 10 match what load gives for an empty zone.yml.
        return new ZoneSettings(4, 64, 4, 3, 10, List.of(), newFriend);
    }

    public int minChunks() { return minChunks; }
    public int maxChunks() { return maxChunks; }
    public int defaultChunks() { return defaultChunks; }
    public int maxClaims() { return maxClaims; }
    public int maxFriends() { return maxFriends; }

    public boolean disabled(String world) {
        // Case-insensitive, matching how worlds are compared elsewhere.
        for (String name : disabledWorlds) if (name.equalsIgnoreCase(world)) return true;
        return false;
    }

    /**
     * Returns a copy, so callers can edit it without changing these settings.
     */
    public EnumMap<FriendPerm, Boolean> newFriend() { return new EnumMap<>(newFriend); }
}
