/*
 * Tests opening a shulker box from the hand through the console: the box is filled the way a
 * player fills it, then opened in the air, edited, and its contents written back on close, death
 * and quit, while clicks on it (a number key too), swaps and drops are cancelled; sneaking, the
 * box is placed instead.
 */
package nortevo.survivaltools.shulker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class ShulkerJobsTest {
    @Test
    void opensFromTheHandAndWritesBack(@TempDir Path dir) throws Exception {
        // Graves off, so a death drops the box where the test can see what it holds.
        TestServer server = new TestServer(dir, "main.yml", "graves: false\n");
        String out = server.run("join Alice", "Alice give SHULKER_BOX", "Alice give DIRT 5", "Alice give STONE 3",
                "Alice place 3 64 3", "Alice use 3 64 3", "Alice click 28", "Alice click 29", "Alice close",
                "Alice break 3 64 3", "Alice tp 3 64 3", "Alice give COBBLESTONE 2", "Alice inv");
        assertTrue(out.contains("main hand SHULKER_BOX x1 holding [DIRT x5, STONE x3]"), out);

        out = server.run("Alice use");
        assertTrue(out.contains("[Alice opens] Shulker Box\n  0: DIRT x5\n  1: STONE x3"), out);
        out = server.run("Alice click 0", "Alice click 28", "Alice click 27", "Alice click 2 1", "Alice swap", "Alice drop");
        assertTrue(out.contains("moved DIRT x5 to Alice") && out.contains("moved COBBLESTONE x2 to Shulker Box"), out);
        assertTrue(out.contains("click cancelled") && out.contains("swap cancelled") && out.contains("drop cancelled"), out);
        out = server.run("Alice close", "Alice inv");
        assertTrue(out.contains("main hand SHULKER_BOX x1 holding [COBBLESTONE x2, STONE x3]") && out.contains(": DIRT x5"), out);

        out = server.run("Alice use", "Alice click 1", "Alice die");
        assertTrue(out.contains("dropped SHULKER_BOX x1 holding [COBBLESTONE x2] at"), out);
        out = server.run("Alice tp 3 64 3", "Alice use", "Alice click 0", "quit Alice", "join Alice", "Alice inv");
        assertTrue(out.contains("main hand SHULKER_BOX x1, off hand") && out.contains(": COBBLESTONE x2"), out);
        out = server.run("set 5 64 5 STONE", "Alice sneak on", "Alice use 5 64 5 UP", "block 5 65 5");
        assertTrue(out.contains("SHULKER_BOX at world 5 65 5") && !out.contains("opens"), out);
    }
}
