/*
 * Runs /inspect and records chest changes for it. The command stores a filter per player; while
 * one is stored, a right-click on a chest the player may open is cancelled and the ChestHistory
 * lines are sent to chat. Separately, every click or drag in a chest view takes a snapshot of item
 * counts, and a task on the next tick compares it with the new counts and records each difference.
 * The pending and scheduled maps tie these two steps together, and quitting clears all per-player
 * state.
 */
package nortevo.survivaltools.inspect;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.TimeSpan;
import nortevo.survivaltools.claim.FriendPerm;

/**
 * {@code /inspect} — right-click a chest and see who has put in or taken out of
 * it, how much, and when. Changes to chests are recorded all the time; clicking a
 * chest only shows the history while the command is on.
 *
 *   /inspect            toggle it on or off
 *   /inspect all        on, showing everything
 *   /inspect player <n> only one player's entries
 *   /inspect item <n>   only that item
 *   /inspect time <d>   only entries within that span
 *   /inspect off        off
 *
 * While it is on (and the player may open the chest anyway) the inventory is not
 * opened — the history is sent to chat instead.
 */
public final class InspectListener implements Listener, CommandExecutor, TabCompleter {

    private final SurvivalToolsPlugin plugin;
    private final ChestHistory history;
    /** Players who have the command on, with the filter they set. */
    private final Map<UUID, ChestHistoryFilter> enabled = new HashMap<>();
    /**
     * Per player, the chest snapshot taken at the first click or drag before the queued compare
     * runs.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Players who already have a compare task queued, so several clicks in one tick queue only one
     * task.
     */
    private final Set<UUID> scheduled = new HashSet<>();

    public InspectListener(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        this.history = new ChestHistory(plugin);
        this.history.load();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendPlainMessage("Only a player can inspect chests.");
            return true;
        }
        UUID id = player.getUniqueId();

        // `/inspect` on its own while on, or `/inspect off`, turns it off.
        if ((args.length == 0 && enabled.containsKey(id))
                || (args.length == 1 && args[0].equalsIgnoreCase("off"))) {
            enabled.remove(id);
            player.sendPlainMessage("Inspect is off.");
            return true;
        }

        // With no arguments while off, filter returns ALL, so a bare /inspect toggles on; any
        // valid filter given while on replaces the old one.
        ChestHistoryFilter filter = filter(args);
        if (filter == null) {
            player.sendPlainMessage("Use /inspect all, /inspect player <name>, /inspect item <name>, or /inspect time <30m|1h|1d>.");
            return true;
        }
        enabled.put(id, filter);
        player.sendPlainMessage("Inspect is on. Right-click a chest to view its history.");
        return true;
    }

    /** Turns the command's arguments into a filter, or {@code null} if they do not parse. */
    private static ChestHistoryFilter filter(String[] args) {
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("all"))) {
            return ChestHistoryFilter.ALL;
        }
        if (args.length < 2) {
            return null;
        }
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            // "player" takes exactly one name, "item" joins the rest so "/inspect item oak log"
            // filters on "oak log", and "time" takes exactly one span.
            case "player" -> args.length == 2 ? new ChestHistoryFilter(args[1], "", 0L) : null;
            case "item" -> new ChestHistoryFilter("", String.join(" ", Arrays.copyOfRange(args, 1, args.length)), 0L);
            case "time" -> args.length == 2 ? recent(args[1]) : null;
            default -> null;
        };
    }

    private static ChestHistoryFilter recent(String spec) {
        // A span that TimeSpan cannot parse gives null, which leads to the usage message.
        Duration span = TimeSpan.parse(spec);
        return span == null ? null : new ChestHistoryFilter("", "", span.toMillis());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options;
        if (args.length == 1) {
            options = List.of("all", "player", "item", "time", "off");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("time")) {
            options = List.of("30m", "1h", "1d");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("player")) {
            options = plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
        } else {
            return List.of();
        }
        // Only options starting with the typed text are offered, ignoring case; typing "ti" leaves
        // "time".
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInspect(PlayerInteractEvent event) {
        // Main hand only, since a right-click also fires for the off hand and would send the
        // history twice; left-clicks and clicks on air are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        ChestHistoryFilter filter = enabled.get(player.getUniqueId());
        if (filter == null) {
            return; // inspect is off — behave exactly as before
        }
        Block block = event.getClickedBlock();
        if (block == null || (block.getType() != Material.CHEST && block.getType() != Material.TRAPPED_CHEST)) {
            return;
        }
        // Only look inside what you could open otherwise.
        if (!plugin.claims().can(player, block.getLocation(), FriendPerm.CHESTS)) {
            // When the claim check refuses, the event is left alone and no history is shown.
            return;
        }
        if (!(block.getState() instanceof Chest chest)) {
            return;
        }
        // The event is cancelled only after every check has passed, so other blocks and refused
        // chests behave as usual.
        event.setCancelled(true); // do not open the chest
        // keyOf gives the same key from either half of a double chest, which matches the key the
        // changes were recorded under.
        String key = ChestHistory.keyOf(chest.getInventory());
        for (String line : history.lines(key, filter)) {
            player.sendPlainMessage(line);
        }
    }

    /* ---- recording what is put in and taken out ---- */

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // At MONITOR with ignoreCancelled, only clicks that other handlers let through are
        // watched; the event fires before the inventory changes, so the snapshot shows the
        // contents beforehand.
        if (event.getWhoClicked() instanceof Player player) {
            watch(player, event.getView().getTopInventory());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            watch(player, event.getView().getTopInventory());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // All three maps are cleared; a compare task that is already queued then finds no snapshot
        // and does nothing.
        enabled.remove(id);
        pending.remove(id);
        scheduled.remove(id);
    }

    private void watch(Player player, Inventory top) {
        // The check is on the top inventory, so clicks in the player's own half of a chest view
        // are watched too, which catches shift-clicks into the chest.
        if (top.getType() != InventoryType.CHEST) {
            return;
        }
        // Grave chests are not recorded.
        if (plugin.graves() != null && plugin.graves().isGrave(top.getLocation())) {
            return;
        }
        String key = ChestHistory.keyOf(top);
        if (key == null) {
            return;
        }
        // putIfAbsent keeps the earliest snapshot, so several clicks before the compare are all
        // measured against the contents before the first one.
        pending.putIfAbsent(player.getUniqueId(), new Pending(top, key, player.getName(), ChestHistory.counts(top)));
        // add returns false when a task is already queued for this player.
        if (!scheduled.add(player.getUniqueId())) {
            return;
        }
        // The task runs on a later server tick, after the click has been applied to the inventory.
        plugin.getServer().getScheduler().runTask(plugin, () -> compare(player.getUniqueId()));
    }

    private void compare(UUID playerId) {
        scheduled.remove(playerId);
        Pending snap = pending.remove(playerId);
        if (snap == null) {
            return;
        }
        Map<String, Integer> after = ChestHistory.counts(snap.inventory);
        // Names from both snapshots are checked, so items removed entirely and items newly added
        // both count; before Cobblestone 64 and after Cobblestone 32 plus Dirt 5 logs "took 32
        // Cobblestone" and "put in 5 Dirt".
        Set<String> names = new HashSet<>();
        names.addAll(snap.before.keySet());
        names.addAll(after.keySet());
        for (String name : names) {
            int change = after.getOrDefault(name, 0) - snap.before.getOrDefault(name, 0);
            if (change > 0) {
                history.record(snap.key, snap.player, name, change, true);
            } else if (change < 0) {
                history.record(snap.key, snap.player, name, -change, false);
            }
        }
    }

    /**
     * The watched inventory, its key and the player's name as captured at the first click, plus
     * the item counts from before that click.
     */
    private record Pending(Inventory inventory, String key, String player, Map<String, Integer> before) {
    }
}
