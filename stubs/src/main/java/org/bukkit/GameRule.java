/* Stand-in for the Paper API: the game rule the plug-in sets, with the game's default. */
package org.bukkit;

public record GameRule<T>(String name, T defaultValue) {
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new GameRule<>("playersSleepingPercentage", 100);

    public String getName() { return name; }
}
