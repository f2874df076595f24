/*
 * Polls a remote JSON release list for a newer version that supports the running server and Java,
 * then tells the console and permitted players about it. A repeating asynchronous task fetches and
 * parses the list off the main thread and hands the result to the main thread, where the available
 * version and the set of notified players are kept. checkGeneration ties each result to the enable
 * cycle that started it, so a check still in flight across a disable or re-enable cannot change
 * the notice. Players who join later are told through onJoin.
 */
package nortevo.survivaltools.update;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.scheduler.BukkitTask;

import nortevo.survivaltools.SurvivalToolsPlugin;

public final class UpdateChecker implements Listener {
    /**
     * The JVM system property survivaltools.releases points the check at another address.
     */
    private static final URI RELEASES_URL = URI.create(System.getProperty("survivaltools.releases",
            "https://survivaltools.example/downloads/survival-tools/releases.json"));
    private static final String DOWNLOAD_PAGE = "https://survivaltools.example/#survival-tools";
    /**
     * In ticks: 432,000 / 20 = 21,600 seconds, which is every six hours.
     */
    private static final long CHECK_INTERVAL = 432_000L;
    private static final int TIMEOUT_MS = 5_000;
    /**
     * 65,536 bytes; any longer body is rejected rather than parsed.
     */
    private static final int MAX_RELEASE_BYTES = 64 * 1024;
    private static final Gson GSON = new Gson();

    private final SurvivalToolsPlugin plugin;
    private final String installedVersion;
    private final String paperVersion;
    /**
     * Players already told about availableVersion; cleared whenever that version changes, so each
     * player hears once per version.
     */
    private final Set<UUID> notified = new HashSet<>();
    /**
     * Non-null exactly while checking is enabled.
     */
    private BukkitTask checkTask;
    // Bumped on every enable/disable so results from an outdated check are ignored.
    private long checkGeneration;
    /**
     * Newest qualifying version found by the last check, or null when none is known.
     */
    private String availableVersion;

    public UpdateChecker(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        this.installedVersion = plugin.getPluginMeta().getVersion();
        this.paperVersion = plugin.getServer().getMinecraftVersion();
    }

    public void setEnabled(boolean enabled) {
        // A call that asks for the current state does nothing; the state is read from whether a
        // task exists.
        if (enabled == (checkTask != null)) return;

        // Incremented on both enable and disable, so results from any earlier cycle fail the
        // generation test in check.
        final long generation = ++checkGeneration;
        if (enabled) {
            checkTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(
                    plugin, () -> check(generation), 20L, CHECK_INTERVAL);
            return;
        }

        checkTask.cancel();
        checkTask = null;
        // Forgetting the version and the notified players means a later re-enable announces
        // everything again.
        availableVersion = null;
        notified.clear();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        notifyPlayer(event.getPlayer());
    }

    private void check(long generation) {
        final String latest;
        try {
            latest = findUpdate(fetchReleases());
        } catch (IOException | JsonParseException ignored) {
            return;
        }
        if (!plugin.isEnabled()) return;

        try {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The fields are touched only on the main thread, and this comparison discards
                // results from a cycle that has since ended.
                if (generation == checkGeneration) updateNotice(latest);
            });
        } catch (IllegalPluginAccessException stopped) {
            // Scheduling fails while the plugin is shutting down, and that case is ignored; if the
            // plugin is still enabled, the failure is rethrown.
            if (plugin.isEnabled()) throw stopped;
        }
    }

    private Release[] fetchReleases() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) RELEASES_URL.toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Redirects are not followed, so any 3xx answer fails the HTTP_OK test below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Could not read the SurvivalTools release list.");
            }

            try (InputStream body = connection.getInputStream()) {
                // Reading one byte past the limit tells a body of exactly the limit apart from a
                // longer one without reading an unbounded stream.
                byte[] raw = body.readNBytes(MAX_RELEASE_BYTES + 1);
                if (raw.length > MAX_RELEASE_BYTES) {
                    throw new IOException("The SurvivalTools release list is too large.");
                }

                String json = new String(raw, StandardCharsets.UTF_8);
                return GSON.fromJson(json, Release[].class);
            }
        } finally {
            connection.disconnect();
        }
    }

    private String findUpdate(Release[] releases) {
        // The installed version is the starting bar, and only strictly greater versions replace
        // it, so the result is the highest qualifying release or null.
        ReleaseVersion newest = ReleaseVersion.parse(installedVersion);
        // An installed version that cannot be parsed means no update is ever reported.
        if (releases == null || newest == null) return null;

        String latest = null;
        for (Release release : releases) {
            if (release == null || !release.supports(paperVersion)) continue;
            ReleaseVersion version = ReleaseVersion.parse(release.version());
            if (version != null && version.compareTo(newest) > 0) {
                newest = version;
                latest = release.version();
            }
        }
        return latest;
    }

    private void updateNotice(String latest) {
        // A repeated result for the same version does nothing, so players aren't re-notified every
        // six hours.
        if (Objects.equals(latest, availableVersion)) return;

        availableVersion = latest;
        notified.clear();
        // A null result clears an earlier notice without logging anything.
        if (availableVersion == null) return;

        plugin.getLogger().info(notice() + " " + DOWNLOAD_PAGE);
        for (Player player : plugin.getServer().getOnlinePlayers()) notifyPlayer(player);
    }

    private void notifyPlayer(Player player) {
        // notified.add returns false for someone already told, which keeps the message to once per
        // player per version.
        if (availableVersion == null || !player.hasPermission("survivaltools.update")
                || !notified.add(player.getUniqueId())) return;

        player.sendMessage(Component.text("[SurvivalTools] " + notice() + " ")
                .append(Component.text("View downloads")
                        .clickEvent(ClickEvent.openUrl(DOWNLOAD_PAGE))));
    }

    private String notice() {
        return "Version " + availableVersion + " is available (installed: " + installedVersion + ").";
    }

    private record Release(String version, String[] paperVersions, int javaVersion) {
        boolean supports(String paperVersion) {
            // Requires an exact match on the server's Minecraft version string and a positive Java
            // version no higher than the running JVM's; for example, 21 passes on Java 21 but not
            // on Java 17.
            return paperVersions != null && Arrays.asList(paperVersions).contains(paperVersion)
                    && javaVersion > 0 && javaVersion <= Runtime.version().feature();
        }
    }
}
