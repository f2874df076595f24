/*
 * Keeps a short per-chest log of items put in or taken out and stores it as YAML in the plugin's
 * data folder. load reads that file into a map from chest key to entries, oldest first. record
 * appends one entry, trims the list and rewrites the whole file through save. lines turns one
 * chest's entries into chat text after a filter has been applied. The static helpers build chest
 * keys and per-name item counts, which the listener uses to work out what changed between two
 * moments.
 */
package nortevo.survivaltools.inspect;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import nortevo.survivaltools.SurvivalToolsPlugin;

/**
 * Keeps the last few things players put in or took out of each chest.
 * Saved to chest-log.yml.
 */
public final class ChestHistory {

    /**
     * Cap on entries per chest: record drops the oldest once a list passes it, so both the map and
     * the saved file stay bounded.
     */
    private static final int KEEP = 30;
    /**
     * Entry times are printed in the server's default time zone as day, short English month and
     * 24-hour time, with no year.
     */
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.ENGLISH).withZone(ZoneId.systemDefault());

    private final SurvivalToolsPlugin plugin;
    /**
     * Maps a key from keyOf to that chest's entries, oldest first; insertion order is kept, so
     * save writes chests in the order they were first loaded or logged.
     */
    private final Map<String, List<Change>> chests = new LinkedHashMap<>();

    public ChestHistory(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Clearing first means a second load replaces the history instead of mixing old and
        // reloaded entries; a missing file or "chests" section leaves it empty.
        chests.clear();
        File file = file();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = yaml.getConfigurationSection("chests");
        if (sec == null) {
            return;
        }
        for (String key : sec.getKeys(false)) {
            List<Map<?, ?>> raw = sec.getMapList(key);
            List<Change> list = new ArrayList<>();
            for (Map<?, ?> map : raw) {
                Object player = map.get("player");
                Object item = map.get("item");
                Object amount = map.get("amount");
                Object time = map.get("time");
                // An entry with a missing or wrongly typed field is skipped silently; "action" is
                // optional, and any value other than "put" is read as taken.
                if (player instanceof String p && item instanceof String i
                        && amount instanceof Number a && time instanceof Number t) {
                    boolean put = "put".equals(map.get("action"));
                    list.add(new Change(p, i, a.intValue(), t.longValue(), put));
                }
            }
            // A chest whose entries all failed to parse is left out rather than kept as an empty
            // list.
            if (!list.isEmpty()) {
                chests.put(key, list);
            }
        }
    }

    /** Logs that {@code player} put in or took out {@code amount} of {@code item}. */
    public void record(String chestKey, String player, String item, int amount, boolean put) {
        // A null key (keyOf found no location) or an amount of zero or less records nothing.
        if (chestKey == null || amount < 1) {
            return;
        }
        List<Change> list = chests.computeIfAbsent(chestKey, key -> new ArrayList<>());
        list.add(new Change(player, item, amount, System.currentTimeMillis(), put));
        // Trims from the front: with KEEP at 30, the 31st entry pushes out the oldest one.
        while (list.size() > KEEP) {
            list.remove(0);
        }
        // The whole file is rewritten on every recorded change.
        save();
    }

    /** The history of a chest, narrowed by the inspector's filter. */
    List<String> lines(String chestKey, ChestHistoryFilter filter) {
        List<Change> list = chests.get(chestKey);
        if (list == null || list.isEmpty()) {
            return List.of("Nothing has been put in or taken from this chest.");
        }
        long now = System.currentTimeMillis();
        // One shared "now" is used for every entry, so the filter's time window is measured from
        // the same instant for all of them.
        List<Change> shown = list.stream()
                .filter(change -> filter.matches(change.player, change.item, change.time, now))
                .toList();
        if (shown.isEmpty()) {
            return List.of("No chest history matched your filter.");
        }
        // Only the newest 20 matches are shown, still oldest first; with 27 matches, start is 7
        // and entries 7 to 26 are printed.
        int start = Math.max(0, shown.size() - 20);
        List<String> lines = new ArrayList<>();
        lines.add("Chest history:");
        for (int i = start; i < shown.size(); i++) {
            Change change = shown.get(i);
            String action = change.put ? "put in" : "took";
            lines.add(change.player + " " + action + " " + change.amount + " " + change.item
                    + " at " + WHEN.format(Instant.ofEpochMilli(change.time)));
        }
        return lines;
    }

    /** A chest identifier that is the same whether opened from either side of a double. */
    public static String keyOf(Inventory inventory) {
        if (inventory == null) {
            return null;
        }
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof DoubleChest doubleChest) {
            // A half's location is known only when its holder is a block state; otherwise it is
            // null and the other half alone decides the key.
            Location left = locationOf(doubleChest.getLeftSide());
            Location right = locationOf(doubleChest.getRightSide());
            if (left == null) {
                return right == null ? null : locKey(right);
            }
            if (right == null) {
                return locKey(left);
            }
            // Order the two halves so the key is always the same one way round.
            boolean leftFirst = left.getBlockX() < right.getBlockX()
                    || (left.getBlockX() == right.getBlockX() && left.getBlockZ() <= right.getBlockZ());
            // For halves at x 10 and x 11, both sides resolve to the x 10 block; at equal x the
            // smaller z wins.
            return locKey(leftFirst ? left : right);
        }
        // A single chest uses its block state's location, falling back to the inventory's own
        // location; if neither gives a location the key is null.
        Location loc = holder instanceof BlockState bs ? bs.getLocation() : inventory.getLocation();
        return loc == null ? null : locKey(loc);
    }

    /** Counts an inventory's items by name. */
    public static Map<String, Integer> counts(Inventory inventory) {
        // Stacks with the same name are summed, so stacks of 64 and 10 Cobblestone give 74; stacks
        // with one custom name but different materials merge as well.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ItemStack item : inventory.getContents()) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            counts.merge(itemName(item), item.getAmount(), Integer::sum);
        }
        return counts;
    }

    /** A stack's name: its custom name if it has one, otherwise a tidied material name. */
    public static String itemName(ItemStack item) {
        // A stack with a display name uses that name as plain text, so renamed items are counted
        // and logged apart from plain ones.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                && item.getItemMeta().displayName() != null) {
            return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        }
        // The material name is split on underscores and each word capitalised, so OAK_LOG becomes
        // "Oak Log"; empty pieces from repeated underscores are skipped.
        String[] words = item.getType().name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private void save() {
        File file = file();
        // A fresh configuration is built each time, so the file holds exactly what the map holds.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of("Items players put in or took out of chests. Used by /inspect."));
        for (Map.Entry<String, List<Change>> entry : chests.entrySet()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Change change : entry.getValue()) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("player", change.player);
                map.put("action", change.put ? "put" : "took");
                map.put("item", change.item);
                map.put("amount", change.amount);
                map.put("time", change.time);
                out.add(map);
            }
            // Each key goes under "chests." as a config path; because Bukkit uses '.' as its path
            // separator, locKey keeps dots out of keys so each chest stays one entry.
            yaml.set("chests." + entry.getKey(), out);
        }
        try {
            yaml.save(file);
        } catch (IOException e) {
            // A failed save only logs a warning; the history stays in memory and the next record
            // tries to write it again.
            plugin.getLogger().warning("Could not save chest history: " + e.getMessage());
        }
    }

    private File file() {
        return new File(plugin.getDataFolder(), "chest-log.yml");
    }

    private static Location locationOf(InventoryHolder holder) {
        if (holder instanceof BlockState state) {
            return state.getLocation();
        }
        return null;
    }

    private static String locKey(Location loc) {
        // A location with no world is filed under the name "world".
        String world = loc.getWorld() == null ? "world" : loc.getWorld().getName();
        // A dot would split the config path and a comma would blur the four comma-separated parts,
        // so both become underscores in the world name.
        world = world.replace(',', '_').replace('.', '_');
        return world + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    /**
     * One logged change: who, the item name from itemName, a positive amount, epoch milliseconds,
     * and true for put in or false for taken out.
     */
    private record Change(String player, String item, int amount, long time, boolean put) {
    }
}
