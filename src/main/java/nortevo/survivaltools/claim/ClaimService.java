/*
 * Holds every land claim in memory, indexed by world and chunk, and answers whether a player may
 * act at a location, with a separate spawn area that has its own mob and PvP switches. load fills
 * the maps from claims.yml, zone.yml and spawn.yml. add, remove, resize and transfer change memory
 * first, then call save, and undo the change if the write throws. All lookups go through byChunk
 * over the per-world index, which index and unindex keep in step with the claims map. deny and
 * denySpawn share one per-player message cooldown.
 */
package nortevo.survivaltools.claim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import nortevo.survivaltools.FeatureFiles;
import nortevo.survivaltools.SurvivalToolsPlugin;

/** Keeps claims in memory, indexed by chunk, and answers "who may do X here". */
public final class ClaimService {
    private final SurvivalToolsPlugin plugin;
    /**
     * Claims by id. Insertion order is kept, so save writes claims, and ownedBy returns them, in
     * load-then-add order.
     */
    private final Map<UUID, Claim> claims = new LinkedHashMap<>();
    // world -> (chunkKey -> claim), so a location lookup is a hash lookup.
    private final Map<String, Map<Long, Claim>> index = new HashMap<>();
    /**
     * Shared by deny and denySpawn, so one 1.5 second window covers both messages. Entries leave
     * only through forgetNotice.
     */
    private final Map<UUID, Long> told = new HashMap<>(); // last denial message time, for spam control
    /**
     * Starts as the built-in defaults so zone() is never null before load runs.
     */
    private ZoneSettings zone = ZoneSettings.fallback();
    private SpawnZone spawn;
    /**
     * Set by load when an entry fails to parse. While true, save always throws.
     */
    private boolean broken;

    public ClaimService(SurvivalToolsPlugin plugin) { this.plugin = plugin; }

    /** Loads zone.yml, spawn.yml and claims.yml. A bad claim entry marks the file broken and drops every claim. */
    public void load() {
        // Both maps are emptied first, so a reload never mixes old and new claims.
        claims.clear(); index.clear();
        broken = false;
        zone = ZoneSettings.load(plugin);
        spawn = readSpawn();
        // Zone rules and spawn are read even when claims are switched off. Only the claims
        // themselves are skipped.
        if (!plugin.settings().claims()) return;
        File file = new File(plugin.getDataFolder(), "claims.yml");
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = cfg.getConfigurationSection("claims");
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            try {
                // readClaim also indexes each claim as it goes, so its overlap check sees every
                // entry read before it.
                readClaim(root.getConfigurationSection(key), key);
            } catch (RuntimeException error) {
                broken = true;
                // One bad entry drops every claim, and broken makes save refuse. The file on disk
                // is then not overwritten with a partial set.
                claims.clear(); index.clear();
                plugin.getLogger().severe("Could not read claims.yml near " + key
                        + ": " + error.getMessage());
                return;
            }
        }
    }

    /** True when claims.yml failed to load; saving is refused then. */
    public boolean broken() { return broken; }

    public ZoneSettings zone() { return zone; }
    public SpawnZone spawn() { return spawn; }

    /** Every claim a player owns; never null. */
    public List<Claim> ownedBy(UUID owner) {
        List<Claim> owned = new ArrayList<>();
        for (Claim claim : claims.values()) if (claim.isOwner(owner)) owned.add(claim);
        return owned;
    }

    public boolean spawnContains(Location location) { return spawn != null && spawn.contains(location); }

    /** True when a proposed claim would touch the spawn area. */
    public boolean overlapsSpawn(String world, ClaimRegion region) {
        // World names compare case-insensitively, matching the lowercased index keys.
        if (spawn == null || !spawn.world().equalsIgnoreCase(world)) return false;
        ClaimRegion s = spawn.region();
        // Half-open ranges on both axes. With spawn min 0 and side 4 it covers chunks 0..3, so a
        // region starting at chunk 4 gives 4 < 4, which is false, and there is no overlap.
        return region.minChunkX() < s.minChunkX() + s.side() && region.minChunkX() + region.side() > s.minChunkX()
                && region.minChunkZ() < s.minChunkZ() + s.side() && region.minChunkZ() + region.side() > s.minChunkZ();
    }

    /** Only players with the bypass permission may edit inside spawn. */
    public boolean canEditSpawn(Player player, Location location) {
        // Outside spawn anyone passes. Inside, only the bypass permission does.
        return !spawnContains(location) || player.hasPermission("survivaltools.bypass");
    }

    /** False only inside a spawn zone with pvp turned off. */
    public boolean spawnAllowsPvp(Location location) {
        return spawn == null || !spawn.contains(location) || spawn.pvp();
    }

    public boolean spawnAllowsMobs(Location location) {
        return spawn == null || !spawn.contains(location) || spawn.mobs();
    }

    /** Rate-limited denial message, at most once every 1.5 seconds. */
    public void denySpawn(Player player) {
        long now = System.currentTimeMillis();
        Long last = told.get(player.getUniqueId());
        // No message if the last one went out under 1500 ms ago. The timestamp only moves when a
        // message is actually sent.
        if (last != null && now - last < 1500) return;
        told.put(player.getUniqueId(), now);
        player.sendPlainMessage("Spawn is protected.");
    }

    /** Writes max-claims-per-player into zone.yml, keeping the rest of the file, and reloads the rules. */
    public void setMaxClaims(int value) throws IOException {
        // Kept to 1..100, so 0 becomes 1 and 250 becomes 100.
        int clamped = Math.max(1, Math.min(100, value));
        File file = new File(plugin.getDataFolder(), "zone.yml");
        String text = file.exists()
                ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
        String line = "max-claims-per-player: " + clamped;
        // Detects a line that begins with the key, either at the very start of the file or after a
        // newline. replaceAll in multiline mode then rewrites every such line in place, and
        // comments and other keys stay untouched.
        if (text.matches("(?s).*\\nmax-claims-per-player:.*") || text.startsWith("max-claims-per-player:")) {
            text = text.replaceAll("(?m)^max-claims-per-player:.*$", line);
        } else {
            // Adds a missing trailing newline so the new key lands on its own line.
            if (!text.isEmpty() && !text.endsWith("\n")) text += "\n";
            text += line + "\n";
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        // Reloads from the written file so zone() reflects the new limit, after ZoneSettings
        // applies its own bounds.
        zone = ZoneSettings.load(plugin);
    }

    public void setSpawn(SpawnZone zone) throws IOException {
        // Memory changes before the write. If writeSpawn throws, the new spawn stays in effect
        // until the next load.
        this.spawn = zone;
        writeSpawn();
    }

    public void clearSpawn() throws IOException {
        // Cleared before the delete, so a failed delete still leaves no spawn in memory. spawn.yml
        // would bring it back on the next load.
        this.spawn = null;
        File file = new File(plugin.getDataFolder(), "spawn.yml");
        if (file.exists() && !file.delete()) throw new IOException("could not remove spawn.yml");
    }

    /** The claim covering the location's chunk, or null. */
    public Claim at(Location location) {
        if (!plugin.settings().claims() || location.getWorld() == null) return null;
        // An arithmetic shift by 4 floors to the chunk. Block x -17 gives chunk -2, and block 15
        // gives chunk 0.
        int cx = location.getBlockX() >> 4, cz = location.getBlockZ() >> 4;
        return byChunk(location.getWorld().getName(), cx, cz);
    }

    /** Whether the player may do the action here. The bypass permission and unclaimed land always pass. */
    public boolean can(Player player, Location location, FriendPerm perm) {
        // Checked in order: claims off, then bypass, then unclaimed land. Only a claimed chunk
        // reaches claim.allows.
        if (!plugin.settings().claims()) return true;                       // claims switched off
        if (player.hasPermission("survivaltools.bypass")) return true;
        Claim claim = at(location);
        return claim == null || claim.allows(player.getUniqueId(), perm);
    }

    /** Tell the player once per cooldown which claim stopped them. */
    public void deny(Player player, Location location) {
        Claim claim = at(location);
        // Unclaimed land gets no message.
        if (claim == null) return;
        long now = System.currentTimeMillis();
        Long last = told.get(player.getUniqueId());
        if (last != null && now - last < 1500) return;
        told.put(player.getUniqueId(), now);
        // Friends are told the action isn't allowed, and everyone else is told whose land it is.
        if (claim.isFriend(player.getUniqueId())) {
            player.sendPlainMessage("You can't do that in " + claim.ownerName() + "'s claim.");
        } else {
            player.sendPlainMessage("This land belongs to " + claim.ownerName() + ".");
        }
    }

    /** Drop the player's message cooldown. */
    public void forgetNotice(UUID playerId) { told.remove(playerId); }

    public int countOwned(UUID owner) {
        int count = 0;
        for (Claim claim : claims.values()) if (claim.isOwner(owner)) count++;
        return count;
    }

    /** The first claim overlapping the region in this world, or null. */
    public Claim overlap(String world, ClaimRegion region) { return overlap(world, region, null); }

    /** Overlap check that ignores one claim. */
    Claim overlap(String world, ClaimRegion region, Claim ignore) {
        // Checks every chunk of the side-by-side square. ignore lets a resize test a new region
        // against everything except the claim being resized.
        for (int x = region.minChunkX(); x < region.minChunkX() + region.side(); x++) {
            for (int z = region.minChunkZ(); z < region.minChunkZ() + region.side(); z++) {
                Claim found = byChunk(world, x, z);
                if (found != null && found != ignore) return found;
            }
        }
        return null;
    }

    Claim find(UUID id) { return claims.get(id); }

    /** Grow or shrink in place and save; the old size comes back when the write fails. */
    void resize(Claim claim, ClaimRegion region) throws IOException {
        ClaimRegion previous = claim.region();
        // The old chunks come out of the index before resizeTo. Otherwise chunks the new region no
        // longer covers would still point at the claim.
        unindex(claim);
        claim.resizeTo(region);
        index(claim);
        try {
            save();
        } catch (IOException error) {
            // Rollback repeats the same unindex, resize and index steps with the previous region.
            unindex(claim);
            claim.resizeTo(previous);
            index(claim);
            throw error;
        }
    }

    /** Add a claim and write it. Undone and rethrown when the write fails. */
    public void add(Claim claim) throws IOException {
        // Not checked for overlap or limits here. index replaces whatever claim a chunk already
        // maps to.
        claims.put(claim.id(), claim);
        index(claim);
        try { save(); } catch (IOException error) {
            claims.remove(claim.id()); unindex(claim); throw error;
        }
    }

    /** Remove a claim and write the change. Undone and rethrown when the write fails. */
    public void remove(Claim claim) throws IOException {
        // Rollback restores the claim under the same id and re-indexes its chunks.
        claims.remove(claim.id());
        unindex(claim);
        try { save(); } catch (IOException error) {
            claims.put(claim.id(), claim); index(claim); throw error;
        }
    }

    /** Hand the claim to another player, dropping them from its friends. Undone and rethrown when the
     *  write fails. */
    public void transfer(Claim claim, UUID owner, String ownerName) throws IOException {
        UUID previousOwner = claim.owner();
        String previousName = claim.ownerName();
        // The new owner is taken out of the friend list. The returned Friend is kept so a failed
        // save can put it back. The index is untouched because world and region don't change.
        Friend friend = claim.removeFriend(owner);
        claim.transferTo(owner, ownerName);
        try {
            save();
        } catch (IOException error) {
            claim.transferTo(previousOwner, previousName);
            if (friend != null) claim.addFriend(friend);
            throw error;
        }
    }

    private void unindex(Claim claim) {
        Map<Long, Claim> worldIndex = index.get(claim.world().toLowerCase(Locale.ROOT));
        // Scans every chunk entry of that world and removes those whose claim id matches. It does
        // not depend on the claim's current region.
        if (worldIndex != null) worldIndex.values().removeIf(c -> c.id().equals(claim.id()));
    }

    /** Persist every claim. */
    public void save() throws IOException {
        // Refuses while broken, so a failed load can't be written back as fewer claims.
        if (broken) throw new IOException("claims.yml was not saved because it failed to load");
        File file = new File(plugin.getDataFolder(), "claims.yml");
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.options().setHeader(List.of("Saved claims. Change the rules in zone.yml."));
        for (Claim claim : claims.values()) {
            String base = "claims." + claim.id();
            cfg.set(base + ".owner", claim.owner().toString());
            cfg.set(base + ".owner-name", claim.ownerName());
            // name is written only when non-empty. readClaim defaults it back to "".
            if (!claim.name().isEmpty()) cfg.set(base + ".name", claim.name());
            cfg.set(base + ".world", claim.world());
            cfg.set(base + ".min-chunk-x", claim.region().minChunkX());
            cfg.set(base + ".min-chunk-z", claim.region().minChunkZ());
            cfg.set(base + ".side", claim.region().side());
            for (Friend friend : claim.friends()) {
                String f = base + ".friends." + friend.id();
                cfg.set(f + ".name", friend.name());
                // expires-at 0 means no expiry and is omitted. readClaim reads a missing value as
                // 0.
                if (friend.expiresAt() != 0) cfg.set(f + ".expires-at", friend.expiresAt());
                // Every switch is written explicitly, true or false.
                for (FriendPerm perm : FriendPerm.values()) {
                    cfg.set(f + "." + perm.key(), friend.allows(perm));
                }
            }
        }
        FeatureFiles.saveAtomically(file, cfg);
    }

    private void readClaim(ConfigurationSection section, String idText) {
        if (section == null) throw new IllegalStateException("missing claim");
        // UUID.fromString throws IllegalArgumentException on a bad key or an empty owner, and load
        // catches it as a RuntimeException.
        UUID id = UUID.fromString(idText);
        UUID owner = UUID.fromString(section.getString("owner", ""));
        String ownerName = section.getString("owner-name", "unknown");
        String world = section.getString("world", "");
        int minX = section.getInt("min-chunk-x");
        int minZ = section.getInt("min-chunk-z");
        int side = section.getInt("side");
        // getInt gives 0 for a missing key, so a claim without side fails here.
        if (world.isBlank() || side < 1) throw new IllegalStateException("claim is missing its world or size");
        Claim claim = new Claim(id, owner, ownerName, world, new ClaimRegion(minX, minZ, side));
        claim.name(section.getString("name", ""));
        ConfigurationSection friends = section.getConfigurationSection("friends");
        if (friends != null) {
            for (String friendKey : friends.getKeys(false)) {
                ConfigurationSection fs = friends.getConfigurationSection(friendKey);
                // A friend key that isn't a section is skipped instead of failing the file.
                if (fs == null) continue;
                EnumMap<FriendPerm, Boolean> perms = new EnumMap<>(FriendPerm.class);
                for (FriendPerm perm : FriendPerm.values()) {
                    // Missing switches default to false.
                    perms.put(perm, fs.getBoolean(perm.key(), false));
                }
                claim.addFriend(new Friend(UUID.fromString(friendKey),
                        fs.getString("name", "unknown"), perms, fs.getLong("expires-at", 0)));
            }
        }
        // Claims sharing a chunk make the file invalid.
        if (overlap(world, claim.region()) != null) throw new IllegalStateException("overlaps another claim");
        // Added only after every check passes, so a throwing entry never enters the maps.
        claims.put(claim.id(), claim);
        index(claim);
    }

    private void index(Claim claim) {
        // World keys are lowercased, so lookups ignore case. A side-4 claim adds 16 chunk entries.
        Map<Long, Claim> worldIndex = index.computeIfAbsent(
                claim.world().toLowerCase(Locale.ROOT), k -> new HashMap<>());
        ClaimRegion region = claim.region();
        for (int x = region.minChunkX(); x < region.minChunkX() + region.side(); x++)
            for (int z = region.minChunkZ(); z < region.minChunkZ() + region.side(); z++)
                worldIndex.put(key(x, z), claim);
    }

    private Claim byChunk(String world, int cx, int cz) {
        // No map for the world means nothing is claimed there.
        Map<Long, Claim> worldIndex = index.get(world.toLowerCase(Locale.ROOT));
        return worldIndex == null ? null : worldIndex.get(key(cx, cz));
    }

    private SpawnZone readSpawn() {
        File file = new File(plugin.getDataFolder(), "spawn.yml");
        if (!file.exists()) return null;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        String world = cfg.getString("world", "");
        int side = cfg.getInt("side");
        // Missing or invalid spawn.yml means no spawn zone, not an error.
        if (world.isBlank() || side < 1) return null;
        // mobs and pvp default to false when absent.
        return new SpawnZone(world, new ClaimRegion(cfg.getInt("min-chunk-x"), cfg.getInt("min-chunk-z"), side),
                cfg.getBoolean("mobs", false), cfg.getBoolean("pvp", false));
    }

    private void writeSpawn() throws IOException {
        // Nothing is written when no spawn is set.
        if (spawn == null) return;
        File file = new File(plugin.getDataFolder(), "spawn.yml");
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.options().setHeader(List.of(
                "Spawn zone. Players cannot break or place blocks here.",
                "mobs: false stops mobs spawning. pvp: false stops fighting."));
        cfg.set("world", spawn.world());
        cfg.set("min-chunk-x", spawn.region().minChunkX());
        cfg.set("min-chunk-z", spawn.region().minChunkZ());
        cfg.set("side", spawn.region().side());
        cfg.set("mobs", spawn.mobs());
        cfg.set("pvp", spawn.pvp());
        cfg.save(file);
    }

    private static long key(int cx, int cz) {
        // cx goes in the high 32 bits and cz in the low 32. The mask stops a negative cz from
        // sign-extending over cx: cx 1 with cz -1 gives 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
