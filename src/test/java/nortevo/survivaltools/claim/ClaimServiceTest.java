/*
 * Tests of ClaimService's rules through the running plug-in: claims survive a save and load, a
 * claims.yml that failed to load is never overwritten, a failed resize write keeps the old
 * border, and setMaxClaims rewrites only its own line of zone.yml.
 */
package nortevo.survivaltools.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Checks ClaimService through TestServer, which runs scripted lines (joins, commands, teleports,
 * reloads) against the plug-in and returns everything printed as one string. Each test starts in
 * its own empty data directory. Two tests read the chat after a reload or a failed write. One
 * compares claims.yml byte for byte with what the test wrote. The last reads zone.yml back after
 * each setMaxClaims call.
 */
class ClaimServiceTest {
    /**
     * JUnit gives each test a fresh directory, so claims.yml and zone.yml never carry over from
     * another test.
     */
    @TempDir
    Path dir;

    @Test
    void claimsSurviveSaveAndLoad() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice", "join Bob", "Alice /claim", "Alice /claim name Wheat field",
                "Alice /claim friend add Bob 1h", "Alice /claim friend Bob chests on");
        // The reload reads claims.yml back from disk, so the name and friend lines printed after
        // it prove the earlier commands were saved and not only held in memory.
        String out = server.run("/survivaltools reload", "Alice /claim name", "Alice /claim friends");
        assertTrue(out.contains("[Alice] This land is named Wheat field."));
        // Bob keeps build and use beside the chests flag turned on, and the 1h limit shows as an
        // "until" time; the test matches only the start because the time itself varies.
        assertTrue(out.contains("[Alice] Bob: build, chests, use (until "));
    }

    @Test
    void brokenFileRefusesEverySave() throws Exception {
        // The row under a random UUID holds only owner, world and side, with an owner that is no
        // player id; the test expects this file to fail to load.
        String text = "claims:\n  " + UUID.randomUUID() + ":\n    owner: nobody\n    world: world\n    side: 2\n";
        TestServer server = new TestServer(dir, "claims.yml", text);
        String out = server.run("join Alice", "Alice /claim");
        assertTrue(out.contains("[Alice] claims.yml could not be read. Fix it, then /survivaltools reload."));
        // save must throw rather than write, and the next assertion proves the file still holds
        // exactly the text the test put there.
        assertThrows(IOException.class, () -> server.plugin().claims().save());
        assertEquals(text, Files.readString(server.data("claims.yml")));
    }

    @Test
    void failedResizeKeepsTheOldBorder() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice", "Alice /claim", "Alice /claim resize 16");
        // Deleting the file and putting a non-empty directory at its path makes the next write of
        // claims.yml fail.
        Files.delete(server.data("claims.yml"));
        Files.createDirectories(server.data("claims.yml").resolve("keep"));
        // Block -20 is in chunk -2, outside the 2 by 2 claim made at the join spot (chunks -1 to
        // 0) but inside the 4 by 4 the resize would have made (chunks -2 to 1), so "Nobody has
        // claimed" shows the old border stayed.
        String out = server.run("Alice /claim resize confirm", "Alice tp -20 64 -20", "Alice /claim info",
                "Alice tp 0 64 0", "Alice /claim info");
        assertTrue(out.contains("[Alice] The resize could not be saved."));
        assertTrue(out.contains("[Alice] Nobody has claimed this spot."));
        assertTrue(out.contains("[Alice] Alice owns this claim (4 chunks)."));
    }

    @Test
    void setMaxClaimsRewritesItsLineWhereverItIsAndClamps() throws Exception {
        TestServer server = new TestServer(dir);
        ClaimService claims = server.plugin().claims();
        Path zone = server.data("zone.yml");
        // The matching line is rewritten in place and every other line, trailing newline included,
        // stays as written; 0 is raised to the lower bound 1.
        Files.writeString(zone, "max-claims-per-player: 3\nmax-friends: 5\n");
        claims.setMaxClaims(0);
        assertEquals("max-claims-per-player: 1\nmax-friends: 5\n", Files.readString(zone));
        // Here the key sits between a comment and a last line with no newline, and 250 is cut to
        // the upper bound 100.
        Files.writeString(zone, "# rules\nmax-claims-per-player: 3\nmin-chunks: 9");
        claims.setMaxClaims(250);
        assertEquals("# rules\nmax-claims-per-player: 100\nmin-chunks: 9", Files.readString(zone));
        // The loaded zone settings follow the clamped value too, not only the file.
        assertEquals(100, claims.zone().maxClaims());
        // A commented-out key is not taken as the line, so the new line is appended after it with
        // its own newline, even though the file had no newline at its end.
        Files.writeString(zone, "min-chunks: 9\n# max-claims-per-player: 7");
        claims.setMaxClaims(5);
        assertEquals("min-chunks: 9\n# max-claims-per-player: 7\nmax-claims-per-player: 5\n", Files.readString(zone));
    }
}
