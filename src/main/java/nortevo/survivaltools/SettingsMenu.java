/*
 * Runs /settings and the main menu's Settings button: one page where every player turns their
 * claim borders on or off, and where holders of survivaltools.admin also set or remove the spawn
 * zone, switch its mobs and PvP, and move the claim and waypoint limits down or up. Each button
 * shows the value in force, and each change is saved and then redraws the page. Admin buttons check
 * the permission again when clicked, so a player who loses it can change nothing more.
 */
package nortevo.survivaltools;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import nortevo.survivaltools.claim.ClaimRegion;
import nortevo.survivaltools.claim.SpawnZone;
import nortevo.survivaltools.menu.InventoryMenus;
import nortevo.survivaltools.waypoint.WaypointLimits;

/** The settings page: claim borders for everyone, spawn and limits for admins. */
public final class SettingsMenu implements CommandExecutor, TabCompleter {
    private static final String ADMIN = "survivaltools.admin";
    /** The spawn zone sides offered, in chunks. */
    private static final int[] SPAWN_SIDES = {1, 3, 5};

    private final SurvivalToolsPlugin plugin;
    private final Consumer<Player> mainMenu;

    public SettingsMenu(SurvivalToolsPlugin plugin, Consumer<Player> mainMenu) {
        this.plugin = plugin;
        this.mainMenu = mainMenu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            open(player, mainMenu);
        } else {
            sender.sendPlainMessage("Only a player can open the settings.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }

    /** Shows the page; the back button runs back. */
    public void open(Player player, Consumer<Player> back) {
        InventoryMenus.Page menu = new InventoryMenus.Page(45, "Settings");
        boolean borders = plugin.preferences().borders(player);
        menu.put(10, toggle(borders, "Claim borders", "Outlines your claims near you.", viewer -> {
            save(viewer, "preferences.yml", () -> plugin.preferences().borders(viewer, !borders));
            viewer.sendPlainMessage(borders ? "Claim borders are off." : "Claim borders are on.");
            open(viewer, back);
        }));
        if (player.hasPermission(ADMIN)) {
            admin(menu, back);
        }
        menu.back(40, back);
        menu.open(player);
    }

    /** Spawn buttons on the third row, limit buttons on the fourth. */
    private void admin(InventoryMenus.Page menu, Consumer<Player> back) {
        SpawnZone spawn = plugin.claims().spawn();
        String now = spawn == null ? "Now: no spawn zone" : "Now: " + spawn.region().side() + " by "
                + spawn.region().side() + " chunks in " + spawn.world();
        int slot = 19;
        for (int side : SPAWN_SIDES) {
            menu.put(slot++, new InventoryMenus.Button(Material.MAP, "Spawn zone here: " + side + " by " + side
                    + " chunks", List.of(now), viewer -> adminChange(viewer, back, "spawn.yml", () -> {
                        SpawnZone old = plugin.claims().spawn();
                        plugin.claims().setSpawn(new SpawnZone(viewer.getWorld().getName(),
                                ClaimRegion.around(viewer.getLocation().getBlockX(), viewer.getLocation().getBlockZ(), side),
                                old != null && old.mobs(), old != null && old.pvp()));
                        viewer.sendPlainMessage("The spawn zone is now " + side + " by " + side + " chunks around you.");
                    })));
        }
        // Mobs, PvP and removal only act on a spawn zone, so they show only while one is set.
        if (spawn != null) {
            menu.put(23, toggle(spawn.mobs(), "Spawn mobs", "Mobs spawn naturally in the spawn zone.",
                    viewer -> adminChange(viewer, back, "spawn.yml", () -> {
                        plugin.claims().setSpawn(spawn.withMobs(!spawn.mobs()));
                        viewer.sendPlainMessage(spawn.mobs() ? "Mobs no longer spawn at spawn." : "Mobs now spawn at spawn.");
                    })));
            menu.put(24, toggle(spawn.pvp(), "Spawn PvP", "Players may fight in the spawn zone.",
                    viewer -> adminChange(viewer, back, "spawn.yml", () -> {
                        plugin.claims().setSpawn(spawn.withPvp(!spawn.pvp()));
                        viewer.sendPlainMessage(spawn.pvp() ? "Players can no longer fight at spawn." : "Players can now fight at spawn.");
                    })));
            menu.put(25, new InventoryMenus.Button(Material.BARRIER, "Remove the spawn zone", List.of(now),
                    viewer -> adminChange(viewer, back, "spawn.yml", () -> {
                        plugin.claims().clearSpawn();
                        viewer.sendPlainMessage("Removed the spawn zone.");
                    })));
        }
        int claims = plugin.claims().zone().maxClaims();
        limit(menu, 28, back, "Claims per player", claims, "zone.yml", value -> plugin.claims().setMaxClaims(value));
        WaypointLimits limits = plugin.waypointLimits();
        limit(menu, 31, back, "Saved waypoints per player", limits.saved(), "waypoint-settings.yml",
                value -> saveLimits(new WaypointLimits(value, plugin.waypointLimits().tracked())));
        limit(menu, 34, back, "Tracked waypoints per player", limits.tracked(), "waypoint-settings.yml",
                value -> saveLimits(new WaypointLimits(plugin.waypointLimits().saved(), value)));
    }

    /** A down button in the slot and an up button beside it, each showing the value in force. */
    private void limit(InventoryMenus.Page menu, int slot, Consumer<Player> back, String name, int value,
                       String file, Change change) {
        menu.put(slot, new InventoryMenus.Button(Material.PAPER, name + ": " + value, List.of("Click for one fewer."),
                viewer -> adminChange(viewer, back, file, () -> change.to(Math.max(1, value - 1)))));
        menu.put(slot + 1, new InventoryMenus.Button(Material.PAPER, name + ": " + value, List.of("Click for one more."),
                viewer -> adminChange(viewer, back, file, () -> change.to(value + 1))));
    }

    /** Writes waypoint-settings.yml and puts the new limits in force at once. */
    private void saveLimits(WaypointLimits limits) throws IOException {
        limits.save(plugin);
        plugin.waypointLimits(limits);
    }

    private void adminChange(Player player, Consumer<Player> back, String file, Save change) {
        if (!player.hasPermission(ADMIN)) {
            player.sendPlainMessage("You can't change the spawn or the limits.");
            return;
        }
        save(player, file, change);
        open(player, back);
    }

    private void save(Player player, String file, Save change) {
        try {
            change.run();
        } catch (IOException error) {
            player.sendPlainMessage("Could not save " + file + ".");
            plugin.getLogger().warning("Could not save " + file + ": " + error.getMessage());
        }
    }

    private static InventoryMenus.Button toggle(boolean on, String name, String what, Consumer<Player> action) {
        return new InventoryMenus.Button(on ? Material.LIME_DYE : Material.GRAY_DYE, name + ": " + (on ? "on" : "off"),
                List.of(what, on ? "Click to turn it off." : "Click to turn it on."), action);
    }

    /** A change that writes a file. */
    private interface Save {
        void run() throws IOException;
    }

    /** A limit change to the given value, which writes a file. */
    private interface Change {
        void to(int value) throws IOException;
    }
}
