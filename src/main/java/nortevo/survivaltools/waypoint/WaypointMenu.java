/*
 * Presents a player's saved waypoints as inventory pages: open lists every waypoint, a click on
 * one leads to openWaypoint for tracking and sharing, and sharing leads to chooseRecipient, which
 * lists the other online players. Every page and every click handler checks the
 * survivaltools.waypoint permission again, so a player who loses it partway through can take no
 * further action. The back consumer is passed through every page, so the list's back button always
 * returns to whatever first opened the browser.
 */
package nortevo.survivaltools.waypoint;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.menu.InventoryMenus;

/** Builds the waypoint browser and per-waypoint action page. */
public final class WaypointMenu {
    private final SurvivalToolsPlugin plugin;
    private final InventoryMenus menus;
    private final WaypointCommand waypoints;

    /** Creates the waypoint menu view. */
    public WaypointMenu(SurvivalToolsPlugin plugin, InventoryMenus menus, WaypointCommand waypoints) {
        this.plugin = plugin;
        this.menus = menus;
        this.waypoints = waypoints;
    }

    /** Returns a concise saved and tracking count. */
    public String summary(Player player) {
        // Each count is shown against its configured limit, e.g. 3 saved with a limit of 10 and 1
        // tracked with a limit of 2 gives "3/10 saved, 1/2 tracked".
        return waypoints.waypoints(player).size() + "/" + plugin.waypointLimits().saved()
                + " saved, " + waypoints.trackingCount(player) + "/" + plugin.waypointLimits().tracked()
                + " tracked";
    }

    /** Opens a fresh view of the player's waypoints. */
    public void open(Player player, Consumer<Player> back) {
        if (!allowed(player)) return;
        // Tracked waypoints get a recovery compass so they stand out. Each button keeps only the
        // label, so the detail page fetches the waypoint again when it opens.
        var entries = waypoints.waypoints(player).stream().map(point -> new InventoryMenus.Button(
                waypoints.isTracking(player, point.label()) ? Material.RECOVERY_COMPASS : Material.COMPASS,
                point.label(), details(player, point), viewer -> openWaypoint(viewer, point.label(), back))).toList();
        // The extra button saves nothing itself; it closes the inventory and fills the chat with
        // the set command, leaving the name to the player.
        menus.browse(player, "Waypoints", entries, "No saved waypoints", back, new InventoryMenus.Button(
                Material.WRITABLE_BOOK, "Set a waypoint", List.of("Save where you are standing."), viewer -> {
                    if (!allowed(viewer)) return;
                    viewer.closeInventory();
                    viewer.sendMessage(Component.text("Click here and type a name for your waypoint.")
                            .clickEvent(ClickEvent.suggestCommand("/set waypoint ")));
                }));
    }

    private void openWaypoint(Player player, String label, Consumer<Player> back) {
        if (!allowed(player)) return;
        var point = waypoints.waypoint(player, label);
        // The waypoint may have been removed after the list was built, so this falls back to a
        // fresh list.
        if (point == null) { player.sendPlainMessage("That waypoint is no longer available."); open(player, back); return; }
        var menu = new InventoryMenus.Page(27, "Waypoint");
        // A null action makes this an information-only button.
        menu.put(4, new InventoryMenus.Button(Material.MAP, point.label(), details(player, point), null));
        boolean tracking = waypoints.isTracking(player, label);
        menu.put(11, new InventoryMenus.Button(Material.COMPASS,
                tracking ? "Stop tracking" : "Track waypoint", List.of(), viewer -> {
                    if (!allowed(viewer)) return;
                    waypoints.toggleTracking(viewer, label);
                    // Rebuilding the page flips the button label between tracking and stopping.
                    openWaypoint(viewer, label, back);
                }));
        menu.put(15, new InventoryMenus.Button(Material.PLAYER_HEAD, "Share waypoint", List.of(), viewer -> chooseRecipient(viewer, label, back)));
        menu.back(22, viewer -> open(viewer, back));
        menu.open(player);
    }

    private void chooseRecipient(Player player, String label, Consumer<Player> back) {
        if (!allowed(player)) return;
        // The sharer is excluded by UUID, as is anyone without the permission, and names are
        // sorted case-insensitively.
        var recipients = plugin.getServer().getOnlinePlayers().stream()
                .filter(other -> !other.getUniqueId().equals(player.getUniqueId()) && allowed(other))
                .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
                .map(other -> new InventoryMenus.Button(Material.PLAYER_HEAD, other.getName(), List.of(), viewer -> {
                    if (!allowed(viewer)) return;
                    // The recipient is looked up again by UUID at click time, so a player who has
                    // left is passed as null rather than as a stale handle.
                    waypoints.share(viewer, label, plugin.getServer().getPlayer(other.getUniqueId()));
                    openWaypoint(viewer, label, back);
                })).toList();
        // Back from this list returns to the waypoint page, not the list, and null adds no extra
        // button.
        menus.browse(player, "Share waypoint", recipients, "No other players online",
                viewer -> openWaypoint(viewer, label, back), null);
    }

    private List<String> details(Player player, Waypoint point) {
        return List.of(InventoryMenus.coordinates(point.world(), point.x(), point.y(), point.z()),
                WaypointCommand.distance(player, point),
                waypoints.isTracking(player, point.label()) ? "Tracking" : "Saved");
    }

    private static boolean allowed(Player player) { return player.hasPermission("survivaltools.waypoint"); }
}
