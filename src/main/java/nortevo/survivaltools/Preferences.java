/*
 * Per-player choices kept in preferences.yml in the plug-in's data folder, under
 * players.<uuid>. The file is read once when the plug-in starts; a missing file or key means the
 * default.
 */
package nortevo.survivaltools;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** What each player has chosen for themselves. */
public final class Preferences {
    private final YamlConfiguration yaml;

    public Preferences(SurvivalToolsPlugin plugin) {
        this.yaml = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "preferences.yml"));
    }

    /** Whether the player wants their claim borders drawn; off unless they turned it on. */
    public boolean borders(Player player) {
        return yaml.getBoolean("players." + player.getUniqueId() + ".borders", false);
    }
}
