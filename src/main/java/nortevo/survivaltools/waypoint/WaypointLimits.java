/*
 * Holds the two per-player waypoint caps, how many places may be saved and how many tracked at
 * once, read from waypoint-settings.yml in the plugin data folder. Missing keys default to 30 and
 * 3, and any value below 1 is raised to 1.
 */
package nortevo.survivaltools.waypoint;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

import nortevo.survivaltools.FeatureFiles;
import nortevo.survivaltools.SurvivalToolsPlugin;

public record WaypointLimits(int saved, int tracked) {
    private static final String SAVED = "max-waypoints";
    private static final String TRACKED = "max-tracked-waypoints";

    public static WaypointLimits load(SurvivalToolsPlugin plugin) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file(plugin));
        return new WaypointLimits(
                Math.max(1, yaml.getInt(SAVED, 30)),
                Math.max(1, yaml.getInt(TRACKED, 3)));
    }

    public void save(SurvivalToolsPlugin plugin) throws IOException {
        File file = file(plugin);
        // Loads the existing file first so that only these two keys change and any others are
        // kept.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(SAVED, saved);
        yaml.set(TRACKED, tracked);
        FeatureFiles.saveAtomically(file, yaml);
    }

    private static File file(SurvivalToolsPlugin plugin) {
        return new File(plugin.getDataFolder(), "waypoint-settings.yml");
    }
}
