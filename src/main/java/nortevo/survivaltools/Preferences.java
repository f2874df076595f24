/*
 * Per-player choices kept in preferences.yml in the plug-in's data folder, under
 * players.<uuid>. The file is read once when the plug-in starts and written on each change; a
 * missing file or key means the default.
 */
package nortevo.survivaltools;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** What each player has chosen for themselves. */
public final class Preferences {
    private final File file;
    private final YamlConfiguration yaml;

    public Preferences(SurvivalToolsPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "preferences.yml");
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    /** Whether the player wants their claim borders drawn; off unless they turned it on. */
    public boolean borders(Player player) {
        return yaml.getBoolean("players." + player.getUniqueId() + ".borders", false);
    }

    /** Turns the player's claim borders on or off and saves the file. */
    public void borders(Player player, boolean on) throws IOException {
        yaml.set("players." + player.getUniqueId() + ".borders", on);
        FeatureFiles.saveAtomically(file, yaml);
    }
}
