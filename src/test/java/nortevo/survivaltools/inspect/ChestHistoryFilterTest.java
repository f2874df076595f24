/*
 * Tests of ChestHistoryFilter: an exact player name, a normalised item fragment and a time window.
 */
package nortevo.survivaltools.inspect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Builds ChestHistoryFilter values directly and calls matches with a player name, an item name,
 * the entry time and the current time, without starting a server.
 */
class ChestHistoryFilterTest {
    @Test
    void playerMatchesWholeNameIgnoringCase() {
        // The player must match the whole name, ignoring case, so a longer name with the same
        // start fails.
        ChestHistoryFilter filter = new ChestHistoryFilter("alice", "", 0);
        assertTrue(filter.matches("Alice", "DIRT", 0, 0));
        assertFalse(filter.matches("Alicia", "DIRT", 0, 0));
    }

    @Test
    void itemFragmentIsNormalised() {
        // Case, repeated spaces, underscores and outer spaces are evened out before a contains
        // check, so "oak log" fits OAK_LOG but not BIRCH_LOG.
        assertTrue(new ChestHistoryFilter("", "oak_log", 0).matches("Bob", "Oak  Log", 0, 0));
        assertTrue(new ChestHistoryFilter("", " LOG ", 0).matches("Bob", "OAK_LOG", 0, 0));
        assertFalse(new ChestHistoryFilter("", "oak log", 0).matches("Bob", "BIRCH_LOG", 0, 0));
    }

    @Test
    void windowKeepsRecentEntries() {
        // With a 1000 ms window at time 10000, entries at 9000 are the oldest kept and 8999 is
        // dropped; ALL keeps even time 0.
        ChestHistoryFilter filter = new ChestHistoryFilter("", "", 1000);
        assertTrue(filter.matches("Bob", "DIRT", 9000, 10000));
        assertFalse(filter.matches("Bob", "DIRT", 8999, 10000));
        assertTrue(ChestHistoryFilter.ALL.matches("Bob", "DIRT", 0, 10000));
    }
}
