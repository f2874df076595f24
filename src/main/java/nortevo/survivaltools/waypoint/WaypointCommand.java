/*
 * Implements the /set waypoint command family: saving the player's block position under a label,
 * listing, removing, choosing which saved places to track, and offering a place to another player,
 * who accepts it through a clickable offer id. Each player's waypoints and tracked selection live
 * in two in-memory maps keyed by UUID. Tracked entries are positions in the waypoint list, so
 * anything that removes or reorders waypoints must shift them. Every change is applied in memory
 * first, then the whole state is written to waypoints.yml, and a failed write rolls the in-memory
 * change back. show rotates the tracked places on the action bar, and limits are read from the
 * plugin's WaypointLimits on every use.
 */
package nortevo.survivaltools.waypoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import nortevo.survivaltools.FeatureFiles;
import nortevo.survivaltools.SurvivalToolsPlugin;

public final class WaypointCommand implements CommandExecutor, TabCompleter {
    /**
     * Each tracked place gets this much screen time before the action bar
     * moves to the next.
     */
    private static final long DISPLAY_MILLIS = 2_000;

    private final SurvivalToolsPlugin plugin;
    /**
     * Insertion order matters: the numbers players type and the tracked indexes both refer to
     * positions in these lists.
     */
    private final Map<UUID, List<Waypoint>> points = new LinkedHashMap<>();
    /**
     * Tracked positions per player, in the order they were chosen; a missing key means nothing is
     * tracked. Values are stored as immutable copies by putTracking.
     */
    private final Map<UUID, List<Integer>> active = new LinkedHashMap<>();
    /**
     * Pending offers from share, looked up again by accept.
     */
    private final WaypointShares shares = new WaypointShares();

    public WaypointCommand(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        // Fills both maps from disk before any command can read them.
        load();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendPlainMessage("Only a player can set a waypoint.");
            return true;
        }
        // Every form starts with the word waypoint, e.g. "/set waypoint Barn"; anything else only
        // gets the usage hint.
        if (args.length == 0 || !args[0].equalsIgnoreCase("waypoint")) {
            player.sendPlainMessage("Use /set waypoint <name>.");
            return true;
        }

        // Drops the leading "waypoint" so rest[0] is the subcommand or the first word of a label.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        if (rest.length == 0 || rest[0].equalsIgnoreCase("list")) {
            return list(player);
        }
        if (rest[0].equalsIgnoreCase("off") || rest[0].equalsIgnoreCase("clear")) {
            if (storeTracking(player, List.of())) {
                player.sendPlainMessage("Waypoint tracking is off.");
            }
            return true;
        }
        if (rest[0].equalsIgnoreCase("remove") || rest[0].equalsIgnoreCase("delete")) {
            return remove(player, rest);
        }
        if (rest[0].equalsIgnoreCase("use") || rest[0].equalsIgnoreCase("select")) {
            return use(player, rest);
        }
        if (rest[0].equalsIgnoreCase("track")) {
            return track(player, rest);
        }
        if (rest[0].equalsIgnoreCase("share")) {
            return share(player, rest);
        }
        if (rest[0].equalsIgnoreCase("accept")) {
            return accept(player, rest);
        }

        // Any first word that is not a subcommand starts a label, so "/set waypoint Old Barn"
        // saves "Old Barn". A label beginning with a subcommand word such as list or track is
        // routed to that subcommand instead.
        return save(player, label(rest, 0));
    }

    /**
     * Suggests subcommands and, when sharing, the names of online players.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return match(args[0], List.of("waypoint"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("waypoint")) {
            return match(args[1], List.of("list", "use", "track", "share", "remove", "off"));
        }
        // The player name is the fourth word: waypoint share <number> <player>.
        if (args.length == 4 && args[0].equalsIgnoreCase("waypoint") && args[1].equalsIgnoreCase("share")) {
            List<String> players = plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName).toList();
            return match(args[3], players);
        }
        return List.of();
    }

    public void show(Player player) {
        List<Integer> chosen = tracked(player.getUniqueId());
        if (chosen.isEmpty()) {
            return;
        }

        // Picks the tracked entry for the current two-second window; e.g. three tracked places at
        // 7000 ms gives 7000 / 2000 = 3 and floorMod(3, 3) = 0, so the first is shown with prefix
        // "1/3 ".
        int shown = Math.floorMod(System.currentTimeMillis() / DISPLAY_MILLIS, chosen.size());
        // Relies on every tracked index lying inside the player's list, which load, remove and
        // savePoint keep true.
        Waypoint point = points.get(player.getUniqueId()).get(chosen.get(shown));
        // A single place does not need a counter that never changes.
        String prefix = chosen.size() == 1 ? "" : shown + 1 + "/" + chosen.size() + " ";
        player.sendActionBar(Component.text(prefix + point.label() + " · " + distance(player, point)));
    }

    private boolean list(Player player) {
        List<Waypoint> mine = points.get(player.getUniqueId());
        if (mine == null || mine.isEmpty()) {
            player.sendPlainMessage("You have no waypoints. Use /set waypoint Barn where you want to walk.");
            return true;
        }

        List<Integer> chosen = tracked(player.getUniqueId());
        player.sendPlainMessage("Waypoints (" + mine.size() + "/"
                + plugin.waypointLimits().saved() + " saved, " + chosen.size() + "/"
                + plugin.waypointLimits().tracked() + " tracked):");
        for (int i = 0; i < mine.size(); i++) {
            Waypoint point = mine.get(i);
            // Marks only entries inside the current limit, because tracked() cuts the stored
            // selection.
            String mark = chosen.contains(i) ? " (tracking)" : "";
            player.sendMessage(Component.text(
                            (i + 1) + ". " + point.label() + " - " + distance(player, point) + mark)
                    .clickEvent(ClickEvent.runCommand("/set waypoint track name " + point.label()))
                    .hoverEvent(HoverEvent.showText(Component.text("Click to start or stop tracking."))));
        }
        return true;
    }

    /**
     * Selection replaces the previous choice.
     */
    private boolean use(Player player, String[] args) {
        List<Waypoint> mine = points.get(player.getUniqueId());
        if (args.length < 2 || mine == null) {
            player.sendPlainMessage("Use /set waypoint use <number> [more numbers].");
            return true;
        }

        // A LinkedHashSet drops repeats while keeping typed order; "use 2 2 3" selects positions 1
        // and 2.
        LinkedHashSet<Integer> selection = new LinkedHashSet<>();
        for (int i = 1; i < args.length; i++) {
            int index = parseIndex(args[i], mine.size());
            // One bad number rejects the whole command, leaving the previous selection untouched.
            if (index < 0) {
                player.sendPlainMessage("Waypoint " + args[i] + " is not in the list.");
                return true;
            }
            selection.add(index);
        }
        // The limit is checked after duplicates are removed, so repeated numbers do not count
        // against it.
        if (selection.size() > plugin.waypointLimits().tracked()) {
            tellTrackingLimit(player);
            return true;
        }
        if (storeTracking(player, List.copyOf(selection))) {
            player.sendPlainMessage("Tracking " + selection.size()
                    + (selection.size() == 1 ? " waypoint." : " waypoints."));
        }
        return true;
    }

    private boolean track(Player player, String[] args) {
        List<Waypoint> mine = points.get(player.getUniqueId());
        if (args.length < 2 || mine == null) {
            player.sendPlainMessage("Use /set waypoint track <number>.");
            return true;
        }

        // Accepts a list number, or "name" followed by a waypoint label.
        int index = args.length >= 3 && args[1].equalsIgnoreCase("name")
                ? indexOf(mine, label(args, 2))
                : args.length == 2 ? parseIndex(args[1], mine.size()) : -1;
        // With "name", all remaining words form the label; a bare number needs exactly two words;
        // any other shape gives -1 and this message.
        if (index < 0) {
            player.sendPlainMessage("That waypoint is not in the list.");
            return true;
        }

        toggleTracking(player, mine, index);
        return true;
    }

    /**
     * Returns an immutable snapshot, so callers cannot change the stored list or its positions.
     */
    List<Waypoint> waypoints(Player player) {
        return List.copyOf(points.getOrDefault(player.getUniqueId(), List.of()));
    }

    /**
     * Label matching ignores case; null when the player has no waypoint with that label.
     */
    Waypoint waypoint(Player player, String label) {
        List<Waypoint> mine = points.getOrDefault(player.getUniqueId(), List.of());
        int index = indexOf(mine, label);
        return index < 0 ? null : mine.get(index);
    }

    int trackingCount(Player player) {
        return tracked(player.getUniqueId()).size();
    }

    boolean isTracking(Player player, String label) {
        int index = indexOf(points.getOrDefault(player.getUniqueId(), List.of()), label);
        return index >= 0 && tracked(player.getUniqueId()).contains(index);
    }

    /**
     * Resolves the label again at call time, since positions may have shifted after a removal.
     */
    void toggleTracking(Player player, String label) {
        List<Waypoint> mine = points.getOrDefault(player.getUniqueId(), List.of());
        int index = indexOf(mine, label);
        if (index >= 0) {
            toggleTracking(player, mine, index);
        } else {
            player.sendPlainMessage("That waypoint is no longer available.");
        }
    }

    private void toggleTracking(Player player, List<Waypoint> mine, int index) {
        List<Integer> selection = new ArrayList<>(tracked(player.getUniqueId()));
        // The Integer cast makes this remove(Object), deleting the value index; without it,
        // List.remove(int) would delete whatever sits at that position.
        boolean removed = selection.remove((Integer) index);
        if (!removed) {
            // Only adding is limited; stopping tracking always succeeds.
            if (selection.size() >= plugin.waypointLimits().tracked()) {
                tellTrackingLimit(player);
                return;
            }
            selection.add(index);
        }
        if (storeTracking(player, selection)) {
            player.sendPlainMessage((removed ? "Stopped tracking " : "Tracking ") + mine.get(index).label() + ".");
        }
    }

    // /set waypoint share <number> <player>
    private boolean share(Player sender, String[] args) {
        // args still includes "share", so a valid call has exactly three words.
        if (args.length != 3) {
            sender.sendPlainMessage("Use /set waypoint share <number> <player>.");
            return true;
        }

        List<Waypoint> mine = points.getOrDefault(sender.getUniqueId(), List.of());
        int index = parseIndex(args[1], mine.size());
        if (index < 0) {
            sender.sendPlainMessage("That waypoint is not in your list.");
            return true;
        }

        // getPlayerExact gives null for an unknown or offline name, and the overload below rejects
        // null.
        Player recipient = plugin.getServer().getPlayerExact(args[2]);
        share(sender, mine.get(index), recipient);
        return true;
    }

    void share(Player sender, String label, Player recipient) {
        Waypoint point = waypoint(sender, label);
        if (point == null) {
            sender.sendPlainMessage("That waypoint is no longer available.");
            return;
        }
        share(sender, point, recipient);
    }

    private void share(Player sender, Waypoint point, Player recipient) {
        // Rejects a missing or offline recipient, sharing with oneself, and a recipient lacking
        // the waypoint permission.
        if (recipient == null || !recipient.isOnline()
                || recipient.getUniqueId().equals(sender.getUniqueId())
                || !recipient.hasPermission("survivaltools.waypoint")) {
            sender.sendPlainMessage("Choose another online player who can use waypoints.");
            return;
        }

        // The returned offer id is what the recipient's click sends back to accept.
        UUID offer = shares.offer(recipient.getUniqueId(), point, System.currentTimeMillis());
        recipient.sendMessage(Component.text(sender.getName() + " shared "
                        + point.label() + " in " + point.world() + ". ")
                .append(Component.text("[Save waypoint]", NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.runCommand("/set waypoint accept " + offer))
                        .hoverEvent(HoverEvent.showText(Component.text("This offer expires in 5 minutes.")))));
        // The sender sees only that the offer exists, never a location.
        sender.sendPlainMessage("Shared " + point.label() + " with " + recipient.getName() + ".");
    }

    private boolean accept(Player player, String[] args) {
        if (args.length < 2) {
            player.sendPlainMessage("Click Save waypoint on a share from another player.");
            return true;
        }
        UUID offerId;
        try {
            // A malformed id from a hand-typed command is caught here instead of reaching the
            // lookup.
            offerId = UUID.fromString(args[1]);
        } catch (IllegalArgumentException exception) {
            player.sendPlainMessage("That waypoint share is unavailable.");
            return true;
        }

        // The lookup gets the accepting player's id and the current time; null means there is no
        // usable offer for this player.
        Waypoint shared = shares.find(offerId, player.getUniqueId(), System.currentTimeMillis());
        if (shared == null) {
            player.sendPlainMessage("That waypoint share has expired or is unavailable.");
            return true;
        }
        // Extra words after the id rename the shared place; otherwise it keeps the sender's label.
        String name = args.length > 2 ? label(args, 2) : shared.label();
        if (!validLabel(player, name)) {
            return true;
        }

        List<Waypoint> mine = points.getOrDefault(player.getUniqueId(), List.of());
        // savePoint would overwrite a same-named waypoint, so a clash is refused here and the
        // player is given a prefilled command to type a new name with the same offer id.
        if (indexOf(mine, name) >= 0) {
            player.sendMessage(Component.text("You already have a waypoint named " + name + ". ")
                    .append(Component.text("[Save with a different name]", NamedTextColor.YELLOW)
                            .clickEvent(ClickEvent.suggestCommand(
                                    "/set waypoint accept " + offerId + " "))));
            return true;
        }

        if (savePoint(player, new Waypoint(name, shared.world(), shared.x(), shared.y(), shared.z()))) {
            // The offer is finished only after a successful save, so hitting the saved limit or a
            // failed write leaves it open to retry.
            shares.finish(offerId);
        }
        return true;
    }

    private boolean remove(Player player, String[] args) {
        UUID id = player.getUniqueId();
        List<Waypoint> mine = points.get(id);
        if (args.length != 2 || mine == null) {
            player.sendPlainMessage("Use /set waypoint remove <number>.");
            return true;
        }

        int index = parseIndex(args[1], mine.size());
        if (index < 0) {
            player.sendPlainMessage("That waypoint is not in the list.");
            return true;
        }

        Waypoint removed = mine.remove(index);
        List<Integer> previous = active.getOrDefault(id, List.of());
        // Drops the removed position and shifts later ones down; e.g. tracked [0, 2, 4] after
        // removing 2 becomes [0, 3].
        putTracking(id, previous.stream()
                .filter(chosen -> chosen != index)
                .map(chosen -> chosen > index ? chosen - 1 : chosen)
                .toList());
        // On a failed write the waypoint goes back to its old position and the unshifted selection
        // is restored.
        if (!store()) {
            mine.add(index, removed);
            putTracking(id, previous);
            player.sendPlainMessage("The waypoint could not be removed.");
            return true;
        }
        player.sendPlainMessage("Removed " + removed.label() + ".");
        return true;
    }

    private boolean save(Player player, String label) {
        if (!validLabel(player, label)) {
            return true;
        }
        Location location = player.getLocation();
        // A location without a world cannot be stored, since the world name is part of every
        // waypoint.
        if (location.getWorld() == null) {
            player.sendPlainMessage("That spot could not be saved.");
            return true;
        }

        // Stores block coordinates, so the spot is the block the player stands in.
        Waypoint point = new Waypoint(label, location.getWorld().getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
        savePoint(player, point);
        return true;
    }

    private boolean savePoint(Player player, Waypoint point) {
        UUID id = player.getUniqueId();
        // Creates the player's list on first save; it stays in the map even if the save is later
        // rolled back.
        List<Waypoint> mine = points.computeIfAbsent(id, ignored -> new ArrayList<>());
        int index = indexOf(mine, point.label());
        Waypoint previous = null;
        // A case-insensitive label match replaces the waypoint in place, keeping its position so
        // tracking stays valid and the saved limit does not apply.
        if (index >= 0) {
            previous = mine.set(index, point);
        } else {
            int limit = plugin.waypointLimits().saved();
            // The saved limit applies only to new labels.
            if (mine.size() >= limit) {
                player.sendPlainMessage("You reached the limit of " + limit
                        + " saved waypoints. Use /set waypoint remove <number>.");
                return false;
            }
            mine.add(point);
            index = mine.size() - 1;
        }

        // The raw stored selection is kept for rollback, not the cut view from tracked().
        List<Integer> previousTracking = active.getOrDefault(id, List.of());
        List<Integer> chosen = new ArrayList<>(tracked(id));
        boolean isTracked = chosen.contains(index);
        // A new or updated waypoint is tracked automatically while there is room under the limit.
        if (!isTracked && chosen.size() < plugin.waypointLimits().tracked()) {
            chosen.add(index);
            putTracking(id, chosen);
            isTracked = true;
        }
        if (!store()) {
            // A new waypoint was appended, so removing at index undoes it; an update restores the
            // replaced waypoint.
            if (previous == null) {
                mine.remove(index);
            } else {
                mine.set(index, previous);
            }
            putTracking(id, previousTracking);
            player.sendPlainMessage("The waypoint could not be saved.");
            return false;
        }
        player.sendPlainMessage("Waypoint " + point.label()
                + (previous == null ? " saved." : " updated.")
                + (isTracked ? " Its distance is shown while you walk." : ""));
        // Explains why the just-saved place is not shown while walking.
        if (!isTracked) {
            tellTrackingLimit(player);
        }
        return true;
    }

    private static String label(String[] args, int start) {
        // Joins the words and collapses runs of whitespace; ["Old", "", "Barn "] becomes "Old
        // Barn".
        return String.join(" ", Arrays.copyOfRange(args, start, args.length))
                .trim().replaceAll("\\s+", " ");
    }

    private static boolean validLabel(Player player, String label) {
        // Labels must be 1 to 40 characters after trimming.
        if (label.isEmpty() || label.length() > 40) {
            player.sendPlainMessage("Use a short name, like Barn.");
            return false;
        }
        return true;
    }

    private void tellTrackingLimit(Player player) {
        player.sendPlainMessage("You can track up to " + plugin.waypointLimits().tracked()
                + " waypoints. Use /set waypoint track <number> to stop tracking one.");
    }

    /** The stored selection, cut to the current tracking limit. */
    private List<Integer> tracked(UUID id) {
        List<Integer> chosen = active.getOrDefault(id, List.of());
        // A lowered limit hides extra stored entries without deleting them; e.g. a stored [0, 1,
        // 2, 3] with limit 3 reads as [0, 1, 2]. Callers that copy this view and store it drop the
        // fourth for good.
        return chosen.subList(0, Math.min(chosen.size(), plugin.waypointLimits().tracked()));
    }

    /** An empty list turns tracking off without deleting the waypoints. */
    private void putTracking(UUID id, List<Integer> chosen) {
        if (chosen.isEmpty()) {
            active.remove(id);
        } else {
            // An empty selection removes the key, so store() writes no tracked list for that
            // player.
            active.put(id, List.copyOf(chosen));
        }
    }

    private boolean storeTracking(Player player, List<Integer> chosen) {
        UUID id = player.getUniqueId();
        // Keeps the raw previous selection so a failed write restores it exactly.
        List<Integer> previous = active.getOrDefault(id, List.of());
        putTracking(id, chosen);
        if (store()) {
            return true;
        }
        putTracking(id, previous);
        player.sendPlainMessage("Waypoint tracking could not be saved.");
        return false;
    }

    private void load() {
        // Clearing first means a reload never mixes old entries with the file's contents.
        points.clear();
        active.clear();
        File file = file();
        if (!file.exists()) {
            return;
        }

        ConfigurationSection section = YamlConfiguration.loadConfiguration(file)
                .getConfigurationSection("players");
        if (section == null) {
            return;
        }

        // Each key under players should be a UUID string; any other key is skipped.
        for (String id : section.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(id);
            } catch (IllegalArgumentException exception) {
                continue;
            }

            List<Map<?, ?>> rows = section.getMapList(id + ".points");
            List<Waypoint> mine = new ArrayList<>();
            for (Map<?, ?> row : rows) {
                Object label = row.get("label");
                Object world = row.get("world");
                Object x = row.get("x");
                Object y = row.get("y");
                Object z = row.get("z");
                // Rows with a missing or wrongly typed field are dropped; numeric coordinates are
                // cut to int.
                if (label instanceof String labelText && world instanceof String worldName
                        && x instanceof Number blockX && y instanceof Number blockY && z instanceof Number blockZ) {
                    mine.add(new Waypoint(labelText, worldName,
                            blockX.intValue(), blockY.intValue(), blockZ.intValue()));
                }
            }
            // A player with no valid rows gets no entry in points.
            if (!mine.isEmpty()) {
                points.put(uuid, mine);
            }

            // Without a "tracked" list, fall back to a single index stored under "active".
            List<Integer> chosen = section.contains(id + ".tracked")
                    ? section.getIntegerList(id + ".tracked")
                    : List.of(section.getInt(id + ".active", -1));
            // Out-of-range positions and the -1 default are filtered out and repeats removed, so
            // only valid indexes survive.
            putTracking(uuid, chosen.stream()
                    .filter(index -> index >= 0 && index < mine.size())
                    .distinct()
                    .toList());
        }
    }

    /**
     * Rebuilds the whole file from memory on every change; a player with an emptied list is still
     * written, with an empty points list.
     */
    private boolean store() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of("Waypoints a player set, with the spot they were standing."));
        for (Map.Entry<UUID, List<Waypoint>> entry : points.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Waypoint point : entry.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("label", point.label());
                row.put("world", point.world());
                row.put("x", point.x());
                row.put("y", point.y());
                row.put("z", point.z());
                rows.add(row);
            }
            yaml.set("players." + entry.getKey() + ".points", rows);
            List<Integer> chosen = active.get(entry.getKey());
            if (chosen != null) {
                yaml.set("players." + entry.getKey() + ".tracked", chosen);
            }
        }
        try {
            // An IOException becomes false, which every caller uses to roll its in-memory change
            // back.
            FeatureFiles.saveAtomically(file(), yaml);
            return true;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save waypoints.yml: " + exception.getMessage());
            return false;
        }
    }

    private File file() {
        return new File(plugin.getDataFolder(), "waypoints.yml");
    }

    private static int indexOf(List<Waypoint> mine, String label) {
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).label().equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Describes how far and which way the waypoint lies from the player. */
    static String distance(Player player, Waypoint point) {
        Location location = player.getLocation();
        // In another world, or with no world, only the world name is shown.
        if (location.getWorld() == null || !location.getWorld().getName().equals(point.world())) {
            return "in " + point.world();
        }

        // Adding 0.5 aims at the centre of the stored block.
        double dx = point.x() + 0.5 - location.getX();
        double dy = point.y() + 0.5 - location.getY();
        double dz = point.z() + 0.5 - location.getZ();
        // Horizontal distance and height difference are reported separately. E.g. a player at
        // (10.5, 64, 10.5) and a point at (20, 64, 10) gives dx 10, dz 0, dy 0.5: 10 m, vertical
        // 1, reported as "10 m east".
        int meters = (int) Math.round(Math.hypot(dx, dz));
        int vertical = (int) Math.round(dy);

        // Within 2 m horizontally and 2 m vertically counts as arrived.
        if (meters <= 2 && Math.abs(vertical) <= 2) {
            return "here";
        }

        String way = compass(dx, dz);
        String line = meters + " m";
        if (!way.isEmpty()) {
            line += " " + way;
        }
        // Height is mentioned only from 3 m up or down.
        if (Math.abs(vertical) >= 3) {
            line += ", " + Math.abs(vertical) + " m " + (vertical > 0 ? "up" : "down");
        }
        return line;
    }

    /** Horizontal direction; diagonals appear only when both axes matter. */
    private static String compass(double dx, double dz) {
        double ax = Math.abs(dx);
        double az = Math.abs(dz);
        // Within 1.5 blocks on both axes no direction is given, leaving just the distance.
        if (ax < 1.5 && az < 1.5) {
            return "";
        }

        // In Minecraft negative Z points north and positive X points east.
        String northSouth = dz < 0 ? "north" : "south";
        String eastWest = dx > 0 ? "east" : "west";
        // One axis wins when it is more than twice the other: dx 3, dz -10 gives "north", while dx
        // 6, dz -10 gives "northeast".
        if (ax * 2 < az) {
            return northSouth;
        }
        if (az * 2 < ax) {
            return eastWest;
        }
        return northSouth + eastWest;
    }

    private static int parseIndex(String text, int size) {
        try {
            int number = Integer.parseInt(text);
            // Turns a 1-based list number into a position; with five waypoints "3" gives 2, and
            // "0", "6" or "x" give -1.
            return number > 0 && number <= size ? number - 1 : -1;
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Case-insensitive prefix match that returns options in their own case; an empty prefix
     * matches every option.
     */
    private static List<String> match(String prefix, List<String> options) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matched.add(option);
            }
        }
        return matched;
    }
}
