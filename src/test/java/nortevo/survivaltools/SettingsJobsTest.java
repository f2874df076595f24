/*
 * The settings page through the stand-in server: claim borders for everyone, and for admins the
 * spawn zone with its mobs and PvP switches, and the claim and waypoint limits, each kept in its
 * file across a restart; and main.yml's feature switches.
 */
package nortevo.survivaltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test boots a TestServer in its own temporary folder and drives it with console lines; where
 * a second TestServer is built over the same folder, it loads the files the first one left in
 * plugins/SurvivalTools, which is how these tests check that a setting lasts across a restart.
 */
class SettingsJobsTest {
    @TempDir
    Path dir;

    @Test
    void bordersTurnOnAndOffAndOthersSeeOnlyThatButton() throws Exception {
        TestServer server = new TestServer(dir);
        // Alice's default claim is 2 by 2 chunks around 0, 0, covering -16 to 15, so its outline
        // runs from -16 to 16; 132 equals four sides of 33 points. The 25-tick wait gives the
        // outline time to be drawn, and the click's action itself only runs a tick later because
        // menu buttons are scheduled.
        String out = server.run("join Alice", "join Bob", "Alice /claim", "Alice /settings", "Alice click 10", "wait 25");
        assertTrue(out.contains("[Alice] Claim borders are on."));
        assertTrue(out.contains("[Alice particles] 132 DUST rgb(255,196,60) x -16..16 z -16..16"));
        // Slot 13 of the main menu leads to the same settings page. That page is listed when it
        // opens, before the click on slot 10 runs, so it still reads on; wait 1 lets the scheduled
        // toggle happen.
        out = server.run("Alice /survivaltools", "Alice click 13", "Alice click 10", "wait 1");
        assertTrue(out.contains("  10: LIME_DYE x1 \"Claim borders: on\""));
        assertTrue(out.contains("[Alice] Claim borders are off."));
        // Forty-five more ticks with borders off must draw none of the 132-point outlines.
        assertFalse(server.run("wait 45").contains("particles] 132"));
        out = server.run("Bob /settings");
        // endsWith pins the whole page Bob sees: without op he gets only the borders switch and
        // Back, and no spawn or limit buttons.
        assertTrue(out.endsWith("[Bob opens] Settings\n  10: GRAY_DYE x1 \"Claim borders: off\" "
                + "[Outlines your claims near you., Click to turn it on.]\n  40: ARROW x1 \"Back\"\n"));
    }

    @Test
    void featureSwitchesInMainYmlTurnTheirPartsOff() throws Exception {
        // The name, text pair is written into plugins/SurvivalTools before the plug-in loads, so
        // all four features start off.
        TestServer server = new TestServer(dir, "main.yml", "claim-land: false\ntake-exp: false\nshulker: false\ndouble-doors: false\n");
        String out = server.run("join Alice", "Alice /claim", "Alice xp 10", "Alice /take exp 5",
                "set 3 64 3 STONE", "Alice hold SHULKER_BOX", "Alice use 3 64 3 UP", "block 3 65 3",
                "set 10 64 0 OAK_DOOR facing=north half=bottom", "set 11 64 0 OAK_DOOR facing=north half=bottom",
                "Alice use 10 64 0", "block 11 64 0");
        assertTrue(out.contains("[Alice] Claims are off. Turn claim-land on in main.yml."), out);
        assertTrue(out.contains("[Alice] Experience bottles are off. Turn take-exp on in main.yml."), out);
        // The held shulker box is placed on the stone at 3 65 3 and logged there, and no menu
        // opens from it.
        assertTrue(out.contains("[log] SHULKER_BOX at world 3 65 3") && !out.contains("opens"), out);
        // With double-doors off, opening the door at x 10 leaves its neighbour at x 11 closed.
        assertTrue(out.endsWith("open=true] at world 10 64 0\n[log] OAK_DOOR[facing=north,half=bottom,open=false] at world 11 64 0\n"), out);
    }

    @Test
    void spawnZoneProtectsItsLandAndOutlinesForTheAdmin() throws Exception {
        TestServer server = new TestServer(dir);
        // Alice stands in chunk 12, blocks 192 to 207, so a 3 by 3 zone spans chunks 11 to 13,
        // blocks 176 to 223, and its outline runs 176 to 224; 196 is four sides of 49 points.
        String out = server.run("join Alice op", "join Bob", "join Carol", "Alice tp 200.5 64 200.5",
                "Alice /settings", "Alice click 20", "set 205 64 205 DIRT", "Bob tp 205 65 205", "Carol tp 206 65 205",
                "Bob break 205 64 205", "spawn ZOMBIE 210 64 210", "Bob attack Carol",
                "Bob tp 230.5 64 200.5", "Bob /claim", "Alice click 10", "wait 25");
        assertTrue(out.contains("[Alice] The spawn zone is now 3 by 3 chunks around you."));
        assertTrue(out.contains("[Bob] Spawn is protected.\n[log] break cancelled\n[log] spawn cancelled\n[log] attack cancelled"));
        assertTrue(out.contains("[Bob] That overlaps the spawn zone."));
        assertTrue(out.contains("[Alice particles] 196 DUST rgb(255,196,60) x 176..224 z 176..224"));
    }

    @Test
    void spawnSwitchesAndRemovalFollowSpawnYmlAcrossARestart() throws Exception {
        TestServer server = new TestServer(dir);
        // Clicks 23 and 24 turn the zone's mobs and PvP on, and spawn.yml is read only after the
        // stop line.
        server.run("join Alice op", "Alice tp 200.5 64 200.5", "Alice /settings", "Alice click 20",
                "Alice click 23", "Alice click 24", "stop");
        assertTrue(Files.readString(server.data("spawn.yml")).contains("side: 3\nmobs: true\npvp: true"));

        server = new TestServer(dir);
        String out = server.run("join Alice op", "join Bob", "join Carol", "set 205 64 205 DIRT",
                "Bob tp 205 65 205", "Carol tp 206 65 205", "spawn ZOMBIE 210 64 210", "Bob attack Carol",
                "Bob break 205 64 205", "Alice /settings", "Alice click 25", "Bob break 205 64 205");
        assertTrue(out.contains("[log] spawned ZOMBIE"));
        assertTrue(out.contains("[log] Bob hit Carol\n[Bob] Spawn is protected.\n[log] break cancelled"));
        assertTrue(out.contains("[Alice] Removed the spawn zone."));
        assertTrue(out.contains("[log] dropped DIRT x1 at 205 64 205"));
        assertFalse(Files.exists(server.data("spawn.yml")));
    }

    @Test
    void claimsPerPlayerDownRefusesASecondClaimAndKeepsZoneYml() throws Exception {
        TestServer server = new TestServer(dir, "zone.yml", "# Claim rules\nmax-claims-per-player: 3\nmax-friends: 5\n");
        // Each click on slot 28 lowers the limit by one, 3 to 2 to 1, so the second claim is
        // refused; zone.yml must keep its comment and its other key.
        String out = server.run("join Alice op", "Alice /settings", "Alice click 28", "Alice click 28", "Alice click 28",
                "Alice close", "Alice /claim", "Alice tp 100.5 64 100.5", "Alice /claim");
        assertTrue(out.contains("  28: PAPER x1 \"Claims per player: 1\""));
        assertTrue(out.contains("[Alice] You already have 1 claims."));
        assertEquals("# Claim rules\nmax-claims-per-player: 1\nmax-friends: 5\n", Files.readString(server.data("zone.yml")));
    }

    @Test
    void savedWaypointsDownIsInForceAtOnceAndKept() throws Exception {
        TestServer server = new TestServer(dir, "waypoint-settings.yml", "max-waypoints: 2\nmax-tracked-waypoints: 3\n");
        // Slot 31 lowers saved waypoints from 2 to 1 and slot 34 lowers tracked waypoints from 3
        // to 2, so Mine is refused after Barn.
        String out = server.run("join Alice op", "Alice /settings", "Alice click 31", "Alice click 34", "Alice close",
                "Alice /set waypoint Barn", "Alice /set waypoint Mine", "Alice /set waypoint", "stop");
        assertTrue(out.contains("[Alice] You reached the limit of 1 saved waypoints."));
        assertTrue(out.contains("[Alice] Waypoints (1/1 saved, 1/2 tracked):"));

        server = new TestServer(dir);
        assertTrue(server.run("join Alice", "Alice /set waypoint").contains("(1/1 saved, 1/2 tracked)"));
        assertEquals("max-waypoints: 1\nmax-tracked-waypoints: 2\n", Files.readString(server.data("waypoint-settings.yml")));
    }
}
