/*
 * Tests of the bounds ZoneSettings puts on zone.yml, seen through the commands that use them.
 */
package nortevo.survivaltools.claim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Starts a server with out-of-range zone.yml values, runs claim and friend commands, then rewrites
 * zone.yml, reloads, and reads the messages that show how each value was clamped.
 */
class ZoneSettingsTest {
    @TempDir
    Path dir;

    @Test
    void zoneValuesAreKeptInBounds() throws Exception {
        // min-chunks 0 and max-claims-per-player 0 both become 1, so the first claim is one chunk
        // and the second is refused; the default friend gets chests beside build and use.
        TestServer server = new TestServer(dir, "zone.yml",
                "min-chunks: 0\nmax-claims-per-player: 0\ndefault-friend:\n  chests: true\n");
        String out = server.run("join Alice", "join Bob", "Alice /claim", "Alice /claim friend add Bob",
                "Alice tp 500 64 0", "Alice /claim");
        assertTrue(out.contains("[Alice] Claimed 1 chunks (1 by 1, 16 by 16 blocks)."));
        assertTrue(out.contains("[Alice] Added Bob. They can: build, chests, use."));
        assertTrue(out.contains("[Alice] You already have 1 claims."));

        // A minimum of 9 above a maximum of 4 raises the maximum to 9, so the request for 16 names
        // 9 as the largest; max-friends -2 becomes 0.
        Files.writeString(server.data("zone.yml"), "min-chunks: 9\nmax-chunks: 4\nmax-friends: -2\n");
        out = server.run("/survivaltools reload", "Alice /claim 16", "Alice tp 0 64 0", "Alice /claim friend add Bob");
        assertTrue(out.contains("[Alice] The largest claim is 9 chunks."));
        assertTrue(out.contains("[Alice] This claim already has 0 friends."));
    }
}
