/*
 * Chest history through the stand-in server: a friend's takes and puts, /inspect with its filters,
 * the history read back after a restart and from either half of a double chest; then the trim to
 * the newest 30 entries and one key for both halves of a double chest.
 */
package nortevo.survivaltools.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Chest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Seeds chest-log.yml, has a friend move items through a chest in Alice's claim, then switches
 * Alice to inspect mode, where using a chest prints its history instead of opening it. The other
 * two tests call ChestHistory directly, to check the trim and the key shared by a double chest.
 */
class ChestHistoryJobsTest {
    @TempDir
    Path dir;

    @Test
    void inspectShowsWhoPutInAndTookOutAcrossARestart() throws Exception {
        // The seeded entry at time 1000 is the oldest, so it heads the history and is the one the
        // 1h window drops.
        TestServer server = new TestServer(dir, "chest-log.yml",
                "chests:\n  world,5,64,5:\n  - {player: Carl, action: took, item: Oak Log, amount: 2, time: 1000}\n");
        // Bob needs the chests flag to use a chest in Alice's claim. Clicking slots 27 and 28,
        // past the chest's own 27 slots, moves his dirt and stone in. Clicking slot 1 takes the
        // stone back out.
        server.run("join Alice", "join Bob", "Alice /claim", "set 5 64 5 CHEST facing=north",
                "Alice /claim friend add Bob", "Alice /claim friend Bob chests on", "Bob give DIRT 10", "Bob give STONE 3",
                "Bob use 5 64 5", "Bob click 27", "Bob click 28", "Bob click 1", "Bob close");
        String out = server.run("Alice /inspect", "Alice use 5 64 5");
        assertTrue(out.contains("[Alice] Chest history:\n[Alice] Carl took 2 Oak Log at "));
        assertTrue(out.contains("[Alice] Bob put in 10 Dirt at "));
        assertTrue(out.contains("[Alice] Bob put in 3 Stone at "));
        assertTrue(out.contains("[Alice] Bob took 3 Stone at "));
        // Inspect mode replaces opening the chest.
        assertFalse(out.contains("[Alice opens]"));

        out = server.run("Alice /inspect player Bob", "Alice use 5 64 5");
        assertTrue(out.contains("Bob took 3 Stone") && !out.contains("Carl"));
        out = server.run("Alice /inspect item dirt", "Alice use 5 64 5");
        assertTrue(out.contains("Bob put in 10 Dirt") && !out.contains("Stone"));
        out = server.run("Alice /inspect time 1h", "Alice use 5 64 5");
        assertTrue(out.contains("Bob put in 10 Dirt") && !out.contains("Carl"));
        // "soon" is no valid window, so the usage line shows; "off" brings back normal opening.
        out = server.run("Alice /inspect time soon", "Alice /inspect off", "Alice use 5 64 5", "stop");
        assertTrue(out.contains("[Alice] Use /inspect all, /inspect player <name>"));
        assertTrue(out.contains("[Alice] Inspect is off.\n[Alice opens] Chest"));

        // A fresh server on the same directory reads the history back. With the chest set as a
        // left and right pair, using either half shows Bob's entry, so the count is 2.
        out = new TestServer(dir).run("join Alice", "set 5 64 5 CHEST facing=north type=left",
                "set 6 64 5 CHEST facing=north type=right", "Alice /inspect", "Alice use 5 64 5", "Alice use 6 64 5");
        assertEquals(2, out.split("Bob put in 10 Dirt", -1).length - 1);
    }

    @Test
    void keepsTheNewest30Entries() throws Exception {
        ChestHistory history = new ChestHistory(new TestServer(dir).plugin());
        // 31 entries, p0 to p30, go in, one past the limit of 30, so the oldest, p0, is dropped.
        for (int i = 0; i <= 30; i++) history.record("world,1,64,1", "p" + i, "Dirt", 1, true);
        assertEquals(List.of("No chest history matched your filter."),
                history.lines("world,1,64,1", new ChestHistoryFilter("p0", "", 0)));
        // p1 gives two lines, the heading and its entry. The exact name match keeps p10 to p19
        // out.
        assertEquals(2, history.lines("world,1,64,1", new ChestHistoryFilter("p1", "", 0)).size());
    }

    @Test
    void bothHalvesOfADoubleChestShareOneKey() throws Exception {
        // For this south-facing pair the left half is at x 6 and the right at x 5, and keyOf gives
        // the block at x 5 as the key for either half's inventory.
        new TestServer(dir).run("set 6 64 5 CHEST facing=south type=left", "set 5 64 5 CHEST facing=south type=right");
        World world = Bukkit.getServer().getWorld("world");
        Chest left = (Chest) world.getBlockAt(6, 64, 5).getState();
        Chest right = (Chest) world.getBlockAt(5, 64, 5).getState();
        assertEquals("world,5,64,5", ChestHistory.keyOf(left.getInventory()));
        assertEquals("world,5,64,5", ChestHistory.keyOf(right.getInventory()));
    }
}
