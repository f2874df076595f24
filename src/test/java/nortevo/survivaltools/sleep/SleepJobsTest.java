/*
 * Tests the delayed night skip through the console: one of two players in bed at night starts the
 * wait, which ends in a clear morning or stops when they get up; nothing starts in the day; the
 * game rule follows main.yml. Then SleepRules' count: spectators left out, one sleeper at least.
 */
package nortevo.survivaltools.sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class SleepJobsTest {
    private static final String BED = "Alice just got in bed. 1 seconds to get out of bed before day starts.";

    @Test
    void skipsTheNightAfterTheWait(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir, "main.yml", "sleep-percent: 50\nsleep-wait-seconds: 1\n");
        assertEquals(50, rule());
        assertFalse(server.run("join Alice", "join Bob", "Alice sleep").contains("got in bed"));

        String out = server.run("time 14000", "storm on", "Alice sleep");
        assertTrue(out.contains("[Alice] " + BED) && out.contains("[Bob] " + BED), out);
        assertFalse(out.contains("time in world is 0"), out);
        out = server.run("wait 25");
        assertTrue(out.contains("[log] the time in world is 0") && out.contains("[log] the storm in world ends"), out);

        out = server.run("time 14000", "Alice sleep", "Alice wake", "wait 25");
        assertTrue(out.contains("[Bob] Alice got out of bed.") && !out.contains("time in world is 0"), out);

        Files.writeString(server.data("main.yml"), "sleep: false\n");
        server.run("/survivaltools reload");
        assertEquals(100, rule());
    }

    @Test
    void countLeavesOutSpectatorsAndNeedsOneSleeper(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir, "main.yml", "sleep-percent: 100\nsleep-wait-seconds: 1\n");
        server.run("join Alice", "join Bob", "time 14000");
        Bukkit.getServer().getPlayerExact("Bob").setGameMode(GameMode.SPECTATOR);
        assertTrue(server.run("Alice sleep").contains(BED));
        server.run("Alice wake");

        // At 0 percent the countdown still stops when nobody is left in bed.
        Files.writeString(server.data("main.yml"), "sleep-percent: 0\nsleep-wait-seconds: 1\n");
        String out = server.run("/survivaltools reload", "Alice sleep", "Alice wake", "wait 25");
        assertTrue(out.contains("[Alice] Alice got out of bed.") && !out.contains("time in world is 0"), out);
    }

    private static int rule() {
        return Bukkit.getServer().getWorld("world").getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE);
    }
}
