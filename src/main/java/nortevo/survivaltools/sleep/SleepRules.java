/*
 * Replaces vanilla's instant night skip with a delayed one. The sleeping-percentage game rule is
 * set per world, and vanilla night-skip events are cancelled in favour of a per-world countdown.
 * Entering a bed starts or restarts the countdown; leaving or quitting cancels it once too few
 * players remain asleep. When the countdown fires, finish rechecks the count before clearing the
 * weather and setting the time to dawn. The timers come from runTask and runTaskLater, so they run
 * on the main thread alongside the handlers that share pending and applying.
 */
package nortevo.survivaltools.sleep;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.scheduler.BukkitTask;

import nortevo.survivaltools.SurvivalToolsPlugin;

public final class SleepRules implements Listener {
    // Looked up reflectively so the skip reason is read without a compile-time dependency on its enum type.
    private static final Method SKIP_REASON = skipReasonMethod();

    private final SurvivalToolsPlugin plugin;
    /**
     * One timer per world UID; an entry exists only while a countdown to morning is running, and
     * finish or cancel removes it.
     */
    private final Map<UUID, BukkitTask> pending = new HashMap<>();
    /**
     * True only while finish is changing the world, so onTimeSkip lets through any skip events
     * those changes raise.
     */
    private boolean applying;

    public SleepRules(SurvivalToolsPlugin plugin) { this.plugin = plugin; }

    public void applyAll() {
        // Old countdowns are cancelled first, so a timer started under earlier settings can't end
        // the night.
        cancelPending();
        for (World world : plugin.getServer().getWorlds()) apply(world);
        if (plugin.settings().sleep()) {
            plugin.getLogger().info("Night turns to day when " + plugin.settings().sleepPercent()
                    + "% of players stay in bed for " + plugin.settings().sleepWaitSeconds() + " seconds.");
        }
    }

    public void cancelPending() {
        for (BukkitTask task : pending.values()) task.cancel();
        pending.clear();
    }

    @EventHandler public void onWorldLoad(WorldLoadEvent event) { apply(event.getWorld()); }

    @EventHandler
    public void onBed(PlayerBedEnterEvent event) {
        // Only successful bed entries count; a refused entry never starts a countdown.
        if (!plugin.settings().sleep() || event.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) return;
        Player player = event.getPlayer();
        World world = player.getWorld();
        // Nothing happens outside the overworld, or during a clear day; see canSkipNight.
        if (!canSkipNight(world)) return;
        String message = player.getName() + " just got in bed.";
        // The entering player is passed in as counted asleep because isSleeping does not yet
        // report true while this event is being handled.
        if (enough(world, player)) {
            message += " " + plugin.settings().sleepWaitSeconds() + " seconds to get out of bed before day starts.";
            // Passing true restarts the countdown, so each new sleeper who keeps the quota met
            // gives everyone the full wait again.
            schedule(world, true);
        }
        tell(world, message);
    }

    @EventHandler
    public void onLeave(PlayerBedLeaveEvent event) {
        World world = event.getPlayer().getWorld();
        String name = event.getPlayer().getName();
        // The check runs a tick later so the leaving player no longer counts as sleeping; world
        // and name are captured now because the player object may be gone by then.
        plugin.getServer().getScheduler().runTask(plugin, () -> stopIfNotEnough(world, name));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        World world = event.getPlayer().getWorld();
        String name = event.getPlayer().getName();
        // Same deferral: by the next tick the quitting player has left the world's player list, so
        // the recount excludes them.
        plugin.getServer().getScheduler().runTask(plugin, () -> stopIfNotEnough(world, name));
    }

    @EventHandler
    public void onTimeSkip(TimeSkipEvent event) {
        // Only the NIGHT_SKIP reason is intercepted; other skip reasons pass untouched.
        if (applying || !plugin.settings().sleep() || !isNightSkip(event)) return;
        // The vanilla skip is replaced by the delayed timer; false keeps a countdown that is
        // already running instead of restarting it.
        event.setCancelled(true);
        schedule(event.getWorld(), false);
    }

    private static Method skipReasonMethod() {
        // Runs once during static initialization; a missing method aborts class initialization, so
        // the listener cannot be used at all.
        try { return TimeSkipEvent.class.getMethod("getSkipReason"); }
        catch (NoSuchMethodException error) { throw new IllegalStateException("Could not find the time-skip reason.", error); }
    }

    private static boolean isNightSkip(TimeSkipEvent event) {
        // Compares by constant name, so no enum type has to be referenced; a null or non-enum
        // result counts as not a night skip.
        try { return SKIP_REASON.invoke(event) instanceof Enum<?> reason && reason.name().equals("NIGHT_SKIP"); }
        catch (ReflectiveOperationException error) { throw new IllegalStateException("Could not read the time-skip reason.", error); }
    }

    private void stopIfNotEnough(World world, String name) {
        // With no countdown running there is nothing to cancel and no message is sent.
        if (pending.containsKey(world.getUID()) && !enough(world, null)) {
            cancel(world);
            tell(world, name + " got out of bed.");
        }
    }

    private void schedule(World world, boolean restart) {
        BukkitTask existing = pending.get(world.getUID());
        // Without restart an existing countdown is kept; with it, the old timer is
        // cancelled and replaced.
        if (existing != null && !restart) return;
        if (existing != null) existing.cancel();
        // Seconds become server ticks at 20 per second; for example, a 10 second wait gives a 200
        // tick delay.
        long delay = plugin.settings().sleepWaitSeconds() * 20L;
        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> finish(world), delay);
        pending.put(world.getUID(), task);
    }

    private void finish(World world) {
        // Removed first, so pending shows no countdown even when the checks below return early.
        pending.remove(world.getUID());
        // Rechecked when the timer fires because the settings or the sleepers may have changed
        // during the wait.
        if (!plugin.settings().sleep() || !enough(world, null)) return;
        applying = true;
        try {
            world.setStorm(false);
            world.setThundering(false);
            world.setWeatherDuration(0);
            world.setTime(0L);
            // Iterates a copy, so the loop doesn't depend on changes made while players are woken.
            for (Player player : List.copyOf(world.getPlayers())) if (player.isSleeping()) player.wakeup(false);
        } finally { applying = false; }
    }

    private void cancel(World world) {
        BukkitTask task = pending.remove(world.getUID());
        if (task != null) task.cancel();
    }

    private boolean canSkipNight(World world) {
        // Sleeping through a daytime storm also qualifies.
        return world.getEnvironment() == World.Environment.NORMAL && (!world.isDayTime() || world.hasStorm());
    }

    /**
     * countedAsleep counts as sleeping even if isSleeping is false; null counts only players who
     * are actually asleep. Spectators are left out of both counts.
     */
    private boolean enough(World world, Player countedAsleep) {
        int total = 0;
        int sleeping = 0;
        for (Player player : world.getPlayers()) {
            if (player.getGameMode() == GameMode.SPECTATOR) continue;
            total++;
            if (player.isSleeping() || player.equals(countedAsleep)) sleeping++;
        }
        // A world with no players, or only spectators, never qualifies.
        if (total == 0) return false;
        // Example: 3 players at 50 percent needs ceil(1.5) = 2 sleepers; at 0 percent needed is 0,
        // and max raises it to 1.
        int needed = (int) Math.ceil(total * (plugin.settings().sleepPercent() / 100.0));
        return sleeping >= Math.max(1, needed);
    }

    private void apply(World world) {
        // When the feature is off the rule goes to 100, so vanilla skipping needs everyone asleep.
        int percent = plugin.settings().sleep() ? plugin.settings().sleepPercent() : 100;
        world.setGameRule(GameRule.PLAYERS_SLEEPING_PERCENTAGE, percent);
    }

    private static void tell(World world, String message) { for (Player player : world.getPlayers()) player.sendPlainMessage(message); }
}
