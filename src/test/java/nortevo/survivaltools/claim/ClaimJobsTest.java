/*
 * The start and land claim jobs run from the stand-in server's console, one short test a job,
 * asserting on what the players and the log are shown.
 */
package nortevo.survivaltools.claim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class ClaimJobsTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return new TestServer(dir).run(lines);
    }

    @Test
    void start() throws Exception {
        TestServer server = new TestServer(dir);
        assertTrue(Files.exists(server.data("main.yml")));
        String out = server.run("join Bob", "/survivaltools reload", "Bob /survivaltools reload");
        assertTrue(out.contains("[log] SurvivalTools reloaded."));
        assertTrue(out.contains("[Bob] You can't reload SurvivalTools."));
    }

    @Test
    void claimLand() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim 1",
                "Alice tp 500 64 0", "Alice /claim 9", "Alice tp 1000 64 0", "Alice /claim 10",
                "Alice /claim 100", "Alice tp 2000 64 0", "Alice /claim",
                "Bob /claim zone 9", "Bob tp 0 64 -500", "Bob /claim zone 9");
        assertTrue(out.contains("[Alice] Claimed 4 chunks (2 by 2, 32 by 32 blocks)."));
        assertTrue(out.contains("[Alice] The smallest claim is 4 chunks."));
        assertTrue(out.contains("[Alice] Claimed 9 chunks (3 by 3, 48 by 48 blocks)."));
        assertTrue(out.contains("[Alice] 10 is not a square, so this is 16 chunks (4 by 4, 64 by 64 blocks)."));
        assertTrue(out.contains("[Alice] The largest claim is 64 chunks."));
        assertTrue(out.contains("[Alice] You already have 3 claims."));
        assertTrue(out.contains("[Bob] That overlaps land claimed by Alice."));
        assertTrue(out.contains("[Bob] Claimed 9 chunks"));
    }

    @Test
    void unclaim() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Bob /unclaim", "Alice /unclaim", "Alice /claim info");
        assertTrue(out.contains("[Bob] Only Alice can remove this claim."));
        assertTrue(out.contains("[Alice] Removed your claim (4 chunks)."));
        assertTrue(out.contains("[Alice] Nobody has claimed this spot."));
    }

    @Test
    void listInfoNameHelp() throws Exception {
        String out = run("join Alice", "Alice /claim", "Alice /claim list", "Alice /claim info",
                "Alice /claim name Wheat field", "Alice /claim name -Barn", "Alice /claim help");
        assertTrue(out.contains("[Alice] 1. world 0, 0 (4 chunks)"));
        assertTrue(out.contains("[Alice] Alice owns this claim (4 chunks).\n[Alice] Friends: none"));
        assertTrue(out.contains("[Alice] This land is named Wheat field."));
        assertTrue(out.contains("[Alice] Use a short name, like Barn or Wheat field."));
        assertTrue(out.contains("[Alice] /claim friend remove <player>"));
    }

    @Test
    void friends() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim friend add Bob",
                "Alice /claim friend Bob chests on", "Alice /claim friends", "Alice /claim friend remove Bob",
                "Alice /claim friend add Bob 1h", "Alice /claim friend add Zed");
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use. Change one"));
        assertTrue(out.contains("[Alice] Bob: build, chests, use\n"));
        assertTrue(out.contains("[Alice] Removed Bob from this claim."));
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use (until "));
        assertTrue(out.contains("[Alice] That player has not joined this server."));
    }

    @Test
    void transfer() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim transfer Bob", "Bob /claim info");
        assertTrue(out.contains("[Alice] Transferred your claim to Bob."));
        assertTrue(out.contains("[Bob] Alice transferred a claim to you."));
        assertTrue(out.contains("[Bob] Bob owns this claim (4 chunks)."));
    }

    @Test
    void resize() throws Exception {
        String out = run("join Alice", "Alice /claim", "Alice /claim resize 16", "wait 20",
                "Alice /claim resize confirm", "Alice /claim resize 9", "Alice /claim resize cancel",
                "Alice /claim resize confirm", "Alice /claim info");
        assertTrue(out.contains("[Alice] Blue border preview: 16 chunks, from -32, -32 to 31, 31."));
        assertTrue(out.contains("[Alice particles] 260 DUST rgb(65,170,255) x -32..32 z -32..32"));
        assertTrue(out.contains("[Alice] Your claim now covers 16 chunks."));
        assertTrue(out.contains("[Alice] Claim resize preview canceled."));
        assertTrue(out.contains("[Alice] Start a new preview with /claim resize <chunks>."));
        assertTrue(out.contains("[Alice] Alice owns this claim (16 chunks)."));
    }

    @Test
    void protection() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "set 5 64 5 DIRT", "set 6 64 6 CHEST",
                "spawn COW 7 64 7", "Bob break 5 64 5", "Bob hold DIRT", "Bob place 5 65 5", "Bob use 6 64 6",
                "Bob attack 3", "Alice /claim friend add Bob", "Alice /claim friend Bob chests on",
                "Alice /claim friend Bob build off", "Bob sneak on", "Bob use 6 64 6", "Bob sneak off", "Bob use 6 64 6",
                "Alice /claim friend Bob build on", "Bob break 5 64 5", "set 8 64 8 STONE", "explode 8 65 8");
        assertTrue(out.contains("[Bob] This land belongs to Alice."));
        // Sneaking with a block in hand places, which needs build; not sneaking, chests open the chest.
        assertTrue(out.contains("no longer use build.\n[log] use cancelled\n[Bob opens] Chest\n"), out);
        for (String act : new String[]{"break", "place", "use", "attack"}) {
            assertTrue(out.contains("[log] " + act + " cancelled"), act);
        }
        assertTrue(out.contains("[log] dropped DIRT x1 at 5 64 5"));
        assertTrue(out.contains("[log] the explosion broke 0 of 1 blocks"));
    }

    @Test
    void enteringTellsVisitorAndOwner() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim name Farm",
                "Bob tp 100 64 100", "Bob tp 5 64 5");
        assertTrue(out.contains("[Bob] You entered Alice's Farm."));
        assertTrue(out.contains("[Alice] Bob entered your Farm."));
    }

    @Test
    void claimMenu() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /survivaltools", "Alice click 11", "Alice click 50",
                "Alice click 0", "Alice click 10", "Alice click 50", "Alice click 0", "Alice click 10",
                "Alice click 0", "Alice click 11");
        assertTrue(out.contains("[Alice opens] SurvivalTools\n  11: MAP x1 \"Claims\""));
        assertTrue(out.contains("  22: PAPER x1 \"No claims\""));
        assertTrue(out.contains("[Alice] Claimed 4 chunks"));
        assertTrue(out.contains("[Alice opens] Manage claim"));
        assertTrue(out.contains("[Alice opens] Add claim friend\n  0: PLAYER_HEAD x1 \"Bob\""));
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use."));
        assertTrue(out.contains("[Alice] Bob can now use chests."));
        assertTrue(out.contains("  11: LIME_DYE x1 \"Open containers\""));
    }

    @Test
    void tabCompletion() throws Exception {
        String out = run("join Alice op", "join Bob", "Alice /claim", "Alice /claim friend add Bob",
                "Alice tab /claim fr", "Alice tab /claim friend Bob ", "Alice tab /survivaltools ",
                "Bob tab /survivaltools ");
        assertTrue(out.contains("[Alice tab] friends, friend\n"));
        assertTrue(out.contains("[Alice tab] build, chests, use, attack, pickup, all\n"));
        assertTrue(out.contains("[Alice tab] reload\n"));
        assertTrue(out.contains("[Bob tab] \n"));
    }
}
