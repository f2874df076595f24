/*
 * The feature switches an admin edits in main.yml, read into an immutable value. A missing file or
 * key gives the default.
 */
package nortevo.survivaltools;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * What main.yml turns on and off.
 *
 * @param claims land claims (claim-land)
 * @param graves graves on death
 * @param takeExp experience bottles through /take exp
 * @param shulker opening shulker boxes from the hand
 * @param doubleDoors opening both doors of a pair at once
 * @param anvil lifting the anvil "Too Expensive!" limit
 * @param anvilMaxCost the highest anvil cost
 * @param sleep the delayed night skip
 * @param sleepPercent the share of players that must sleep, in percent
 * @param sleepWaitSeconds how long they must stay in bed, in seconds
 * @param updateCheck looking for newer releases
 */
public record Settings(boolean claims, boolean graves, boolean takeExp, boolean shulker,
                       boolean doubleDoors, boolean anvil, int anvilMaxCost, boolean sleep,
                       int sleepPercent, int sleepWaitSeconds, boolean updateCheck) {

    /** Reads main.yml from the plug-in's data folder. */
    public static Settings load(SurvivalToolsPlugin plugin) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "main.yml"));
        return new Settings(
                yaml.getBoolean("claim-land", true),
                yaml.getBoolean("graves", true),
                yaml.getBoolean("take-exp", true),
                yaml.getBoolean("shulker", true),
                yaml.getBoolean("double-doors", true),
                yaml.getBoolean("anvil", true),
                // The anvil view's maximum is this plus one, so 39 gives the vanilla-looking 40.
                yaml.getInt("anvil-max-cost", 39),
                yaml.getBoolean("sleep", true),
                yaml.getInt("sleep-percent", 50),
                yaml.getInt("sleep-wait-seconds", 10),
                yaml.getBoolean("update-check", true));
    }
}
