/*
 * Saves short labelled notes with the player's block position, lists them numbered from one, and
 * removes them by that number. All players' notes live in memory, keyed by player UUID, and are
 * read from notes.yml once when the command object is built. Each change is made in memory first
 * and then the whole file is rewritten. If writing fails, the change is undone so memory and file
 * still match.
 */
package nortevo.survivaltools.note;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import nortevo.survivaltools.SurvivalToolsPlugin;

public final class NoteCommand implements CommandExecutor, TabCompleter {
    /**
     * Most notes one player may keep; save refuses a new note once the list already holds this
     * many.
     */
    private static final int KEEP = 30;

    private final SurvivalToolsPlugin plugin;
    /**
     * Per-player note lists, where a note's position in its list is the number shown by list and
     * taken by remove.
     */
    private final Map<UUID, List<Note>> notes = new LinkedHashMap<>();

    public NoteCommand(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendPlainMessage("Only a player can save a note."); return true; }
        if (args.length == 0 || args[0].equalsIgnoreCase("list")) return list(player);
        if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete")) return remove(player, args);
        // A lone spelling of coordinates saves a note labelled Coordinates; with more words, such
        // as coords base, the words are kept as the label.
        if (args.length == 1 && isCoordinatesWord(args[0])) return save(player, "Coordinates");
        // Arguments are joined and runs of whitespace collapsed, so lava and cave become the label
        // lava cave.
        return save(player, String.join(" ", args).trim().replaceAll("\\s+", " "));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return match(args[0], List.of("coordinates", "list", "remove"));
        return List.of();
    }

    private boolean list(Player player) {
        List<Note> mine = notes.get(player.getUniqueId());
        if (mine == null || mine.isEmpty()) { player.sendPlainMessage("You have no notes. Use /note lava cave, or /note coordinates."); return true; }
        player.sendPlainMessage("Your notes:");
        for (int index = 0; index < mine.size(); index++) {
            Note note = mine.get(index);
            player.sendPlainMessage((index + 1) + ". " + note.label + " - " + place(note));
        }
        return true;
    }

    private boolean remove(Player player, String[] args) {
        List<Note> mine = notes.get(player.getUniqueId());
        // The number must be the only argument and made only of digits, so a minus sign or a
        // second word gets the usage message.
        if (args.length != 2 || mine == null || !isNumber(args[1])) { player.sendPlainMessage("Use /note remove <number>."); return true; }
        // Shown numbers start at one, so /note remove 1 removes index 0. A number too large for an
        // int is not in the list either.
        int index;
        try { index = Integer.parseInt(args[1]) - 1; } catch (NumberFormatException tooLarge) { index = -1; }
        if (index < 0 || index >= mine.size()) { player.sendPlainMessage("That note is not in the list."); return true; }
        Note removed = mine.remove(index);
        // If the file cannot be written, the note goes back to the same index so the numbering
        // stays as the player saw it.
        if (!store()) { mine.add(index, removed); player.sendPlainMessage("The note could not be removed."); return true; }
        player.sendPlainMessage("Removed " + removed.label + ".");
        return true;
    }

    private boolean save(Player player, String label) {
        // The label must be 1 to 40 characters after whitespace has been collapsed.
        if (label.isEmpty() || label.length() > 40) { player.sendPlainMessage("Use a short note, like lava cave."); return true; }
        Location location = player.getLocation();
        if (location.getWorld() == null) { player.sendPlainMessage("That spot could not be saved."); return true; }
        // A list emptied by remove stays in the map and is written as an empty notes list; load
        // leaves such players out.
        List<Note> mine = notes.computeIfAbsent(player.getUniqueId(), ignored -> new ArrayList<>());
        if (mine.size() >= KEEP) { player.sendPlainMessage("You already have " + KEEP + " notes. Remove one with /note remove <number>."); return true; }
        // Only the world name and whole block coordinates are kept, not facing or the exact
        // position.
        Note note = new Note(label, location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        mine.add(note);
        // The new note is always last, so removing the last element undoes the add when writing
        // fails.
        if (!store()) { mine.remove(mine.size() - 1); player.sendPlainMessage("The note could not be saved."); return true; }
        player.sendPlainMessage("Saved " + label + " at " + place(note) + ".");
        return true;
    }

    /**
     * Rebuilds the map from players.<uuid>.notes, where each entry holds label, world, x, y and z.
     * Keys that are not valid UUIDs are skipped, and a missing file or section leaves the map
     * empty.
     */
    private void load() {
        notes.clear();
        File file = file();
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) return;
        for (String id : players.getKeys(false)) {
            UUID uuid;
            try { uuid = UUID.fromString(id); } catch (IllegalArgumentException exception) { continue; }
            List<Map<?, ?>> rows = players.getMapList(id + ".notes");
            List<Note> mine = new ArrayList<>();
            for (Map<?, ?> row : rows) {
                Object label = row.get("label");
                Object world = row.get("world");
                Object x = row.get("x");
                Object y = row.get("y");
                Object z = row.get("z");
                // Rows with missing or mistyped fields are skipped.
                if (label instanceof String labelText && world instanceof String worldName && x instanceof Number blockX && y instanceof Number blockY && z instanceof Number blockZ) {
                    // Coordinates are accepted as any Number and cut to int, so a stored 12.7
                    // becomes 12.
                    mine.add(new Note(labelText, worldName, blockX.intValue(), blockY.intValue(), blockZ.intValue()));
                }
            }
            if (!mine.isEmpty()) notes.put(uuid, mine);
        }
    }

    /**
     * Writes every player's notes into a fresh YAML document that replaces the whole file. If
     * saving throws IOException it logs and returns false, so the caller can undo its change.
     */
    private boolean store() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of("Notes a player wrote down, with the spot where they were standing."));
        for (Map.Entry<UUID, List<Note>> entry : notes.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Note note : entry.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("label", note.label);
                row.put("world", note.world);
                row.put("x", note.x);
                row.put("y", note.y);
                row.put("z", note.z);
                rows.add(row);
            }
            yaml.set("players." + entry.getKey() + ".notes", rows);
        }
        try {
            yaml.save(file());
            return true;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save notes.yml: " + exception.getMessage());
            return false;
        }
    }

    private File file() { return new File(plugin.getDataFolder(), "notes.yml"); }

    /**
     * Formats a spot as the world name and coordinates, for example world 10, 64, -5.
     */
    private static String place(Note note) { return note.world + " " + note.x + ", " + note.y + ", " + note.z; }

    private static boolean isCoordinatesWord(String word) {
        return switch (word.toLowerCase(Locale.ROOT)) {
            case "coordinates", "coordinate", "cordinates", "cordinate", "coords", "coord" -> true;
            default -> false;
        };
    }

    private static boolean isNumber(String text) {
        if (text.isEmpty()) return false;
        for (int index = 0; index < text.length(); index++) if (!Character.isDigit(text.charAt(index))) return false;
        return true;
    }

    /**
     * Keeps the options that start with the lowercased prefix: re gives remove, and an empty
     * prefix gives all three. Options must already be lowercase.
     */
    private static List<String> match(String prefix, List<String> options) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String option : options) if (option.startsWith(lower)) matched.add(option);
        return matched;
    }

    private record Note(String label, String world, int x, int y, int z) { }
}
