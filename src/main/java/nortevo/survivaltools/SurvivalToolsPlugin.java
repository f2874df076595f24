/*
 * The plug-in's entry point. onEnable copies main.yml into the data folder on the first start,
 * reads the settings, creates every service, command and listener and joins them, and starts the
 * two repeating tasks: claim borders and the waypoint action bar. The other classes reach the
 * shared services through the getters here, so reloadPlugin can swap the settings, waypoint limits
 * and grave service and everyone sees the new ones on their next call.
 */
package nortevo.survivaltools;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import nortevo.survivaltools.anvil.AnvilListener;
import nortevo.survivaltools.claim.BorderTask;
import nortevo.survivaltools.claim.ClaimCommands;
import nortevo.survivaltools.claim.ClaimListener;
import nortevo.survivaltools.claim.ClaimMenu;
import nortevo.survivaltools.claim.ClaimService;
import nortevo.survivaltools.cmd.CmdCommand;
import nortevo.survivaltools.door.DoorListener;
import nortevo.survivaltools.exp.ExpBottleListener;
import nortevo.survivaltools.exp.TakeExpCommand;
import nortevo.survivaltools.grave.GraveListener;
import nortevo.survivaltools.grave.GraveService;
import nortevo.survivaltools.inspect.InspectListener;
import nortevo.survivaltools.menu.InventoryMenus;
import nortevo.survivaltools.note.NoteCommand;
import nortevo.survivaltools.shulker.ShulkerListener;
import nortevo.survivaltools.sleep.SleepRules;
import nortevo.survivaltools.update.UpdateChecker;
import nortevo.survivaltools.waypoint.WaypointCommand;
import nortevo.survivaltools.waypoint.WaypointLimits;
import nortevo.survivaltools.waypoint.WaypointMenu;

/** SurvivalTools: land claims, graves, waypoints, notes and other survival helpers. */
public final class SurvivalToolsPlugin extends JavaPlugin {
    private Settings settings;
    private Preferences preferences;
    private ClaimService claims;
    /**
     * Null while graves are off in main.yml.
     */
    private GraveService graves;
    private WaypointLimits waypointLimits;
    private ClaimMenu claimMenu;
    private WaypointCommand waypointCommand;
    private WaypointMenu waypointMenu;
    private SettingsMenu settingsMenu;
    private SleepRules sleepRules;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Copied only when missing, so an admin's edits are never overwritten.
        if (!new File(getDataFolder(), "main.yml").exists()) {
            saveResource("main.yml", false);
        }
        settings = Settings.load(this);
        preferences = new Preferences(this);
        claims = new ClaimService(this);
        claims.load();
        loadGraves();
        waypointLimits = WaypointLimits.load(this);

        InventoryMenus menus = new InventoryMenus(this);
        register(menus);
        claimMenu = new ClaimMenu(this, menus);
        waypointCommand = new WaypointCommand(this);
        waypointMenu = new WaypointMenu(this, menus, waypointCommand);

        // ClaimCommands reads claims() when it is built, so the claim service comes first.
        ClaimCommands claimCommands = new ClaimCommands(this, this::openMainMenu);
        for (String name : List.of("survivaltools", "claim", "unclaim")) {
            command(name, claimCommands, claimCommands);
        }
        settingsMenu = new SettingsMenu(this, this::openMainMenu);
        command("settings", settingsMenu, settingsMenu);
        CmdCommand cmd = new CmdCommand();
        command("cmd", cmd, cmd);
        InspectListener inspect = new InspectListener(this);
        command("inspect", inspect, inspect);
        register(inspect);
        NoteCommand notes = new NoteCommand(this);
        command("note", notes, notes);
        command("set", waypointCommand, waypointCommand);
        TakeExpCommand take = new TakeExpCommand(this);
        command("take", take, take);
        register(new ExpBottleListener(this));
        GraveListener graveListener = new GraveListener(this);
        command("graves", graveListener, graveListener);
        register(graveListener);

        register(new ClaimListener(this));
        register(new DoorListener(this));
        register(new AnvilListener(this));
        register(new ShulkerListener(this));
        sleepRules = new SleepRules(this);
        register(sleepRules);
        sleepRules.applyAll();
        updateChecker = new UpdateChecker(this);
        register(updateChecker);
        updateChecker.setEnabled(settings.updateCheck());

        // Both tasks run once a second, starting a second after enable.
        new BorderTask(this, claimCommands).runTaskTimer(this, 20L, 20L);
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                waypointCommand.show(player);
            }
        }, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // Either may be null when onEnable failed before creating it.
        if (sleepRules != null) {
            sleepRules.cancelPending();
        }
        if (updateChecker != null) {
            updateChecker.setEnabled(false);
        }
    }

    /** The switches read from main.yml. */
    public Settings settings() { return settings; }

    /** Every claim, the zone rules and the spawn area. */
    public ClaimService claims() { return claims; }

    /** The grave service, or null while graves are off. */
    public GraveService graves() { return graves; }

    /** What each player has chosen for themselves. */
    public Preferences preferences() { return preferences; }

    /** How many waypoints each player may save and track. */
    public WaypointLimits waypointLimits() { return waypointLimits; }

    /** Puts new waypoint limits in force, once the settings menu has saved them. */
    void waypointLimits(WaypointLimits limits) { waypointLimits = limits; }

    /** Reads main.yml, the waypoint limits, claims, zone, spawn and graves again. */
    public void reloadPlugin() {
        settings = Settings.load(this);
        waypointLimits = WaypointLimits.load(this);
        claims.load();
        loadGraves();
        sleepRules.applyAll();
        updateChecker.setEnabled(settings.updateCheck());
    }

    /** The menu a bare /survivaltools opens; the claim, waypoint and settings menus come back to it. */
    private void openMainMenu(Player player) {
        InventoryMenus.Page menu = new InventoryMenus.Page(27, "SurvivalTools");
        menu.put(11, new InventoryMenus.Button(Material.MAP, "Claims",
                List.of("Your land and who may use it."), viewer -> claimMenu.open(viewer, this::openMainMenu)));
        menu.put(15, new InventoryMenus.Button(Material.COMPASS, "Waypoints",
                List.of(waypointMenu.summary(player)), viewer -> waypointMenu.open(viewer, this::openMainMenu)));
        menu.put(13, new InventoryMenus.Button(Material.CLOCK, "Settings",
                List.of("Claim borders, and spawn options for admins."), viewer -> settingsMenu.open(viewer, this::openMainMenu)));
        menu.open(player);
    }

    /** Creates the grave service when graves are on, keeps and reloads it, or drops it when off. */
    private void loadGraves() {
        if (!settings.graves()) {
            graves = null;
            return;
        }
        if (graves == null) {
            graves = new GraveService(this);
        }
        graves.load();
    }

    private void command(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        command.setExecutor(executor);
        command.setTabCompleter(completer);
    }

    private void register(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }
}
