/*
 * Decides whether one chest history entry passes a player's /inspect filter, combining an exact
 * player name, an item name fragment and a recent time window.
 */
package nortevo.survivaltools.inspect;

import java.util.Locale;

/**
 * The narrowing applied to chest history while {@code /inspect} is on. An empty
 * string or a zero window matches everything.
 */
record ChestHistoryFilter(String player, String item, long windowMillis) {

    static final ChestHistoryFilter ALL = new ChestHistoryFilter("", "", 0L);

    boolean matches(String entryPlayer, String entryItem, long entryTime, long now) {
        if (!player.isEmpty() && !player.equalsIgnoreCase(entryPlayer)) {
            return false;
        }
        // Both sides are lowercased, underscores become spaces and runs of whitespace collapse, so
        // "oak_log" matches "Oak Log" and "log" matches too.
        if (!item.isEmpty() && !normalize(entryItem).contains(normalize(item))) {
            return false;
        }
        return windowMillis == 0L || entryTime >= now - windowMillis;
    }

    private static String normalize(String text) {
        return text.toLowerCase(Locale.ROOT).replace('_', ' ').strip().replaceAll("\\s+", " ");
    }
}
