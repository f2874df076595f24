/*
 * Waypoints through the stand-in server: saving with the action bar, the list and its click
 * commands, tracking, removal, the limits from waypoint-settings.yml, sharing and the menu; then
 * the tracked entries shifting on removal and the cut to a lowered tracking limit.
 */
package nortevo.survivaltools.waypoint;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class WaypointJobsTest {
    @TempDir
    Path dir;

    @Test
    void waypointsShowTheWayAndKeepTheirLimits() throws Exception {
        TestServer server = new TestServer(dir, "waypoint-settings.yml", "max-waypoints: 3\nmax-tracked-waypoints: 2\n");
        String out = server.run("join Alice", "Alice /set waypoint Barn", "Alice tp -9.5 64 0.5", "wait 20",
                "Alice /set waypoint Mill", "Alice tp 0.5 64 20.5", "Alice /set waypoint Pond",
                "Alice /set waypoint Shed", "Alice /set waypoint " + "x".repeat(41), "Alice /set waypoint");
        assertTrue(out.contains("[Alice bar] Barn · 10 m east"));
        assertTrue(out.contains("[Alice] Waypoint Pond saved.\n[Alice] You can track up to 2 waypoints."));
        assertTrue(out.contains("You reached the limit of 3 saved waypoints."));
        assertTrue(out.contains("Use a short name, like Barn."));
        assertTrue(out.contains("Waypoints (3/3 saved, 2/2 tracked):"));
        assertTrue(out.contains("1. Barn - 20 m north (tracking) <click: /set waypoint track name Barn>"));
        assertTrue(out.contains("3. Pond - here <click: /set waypoint track name Pond>"));

        out = server.run("Alice /set waypoint track name Mill", "Alice /set waypoint use 1 3",
                "Alice /set waypoint use 1 2 3", "Alice /set waypoint track 1", "Alice /set waypoint off",
                "Alice /set waypoint remove 1", "Alice /set waypoint");
        assertTrue(out.contains("Stopped tracking Mill.\n[Alice] Tracking 2 waypoints.\n[Alice] You can track up to 2"));
        assertTrue(out.contains("Stopped tracking Barn.\n[Alice] Waypoint tracking is off.\n[Alice] Removed Barn."));
        assertTrue(out.contains("Waypoints (2/3 saved, 0/2 tracked):\n[Alice] 1. Mill"));
    }

    @Test
    void sharedWaypointIsAcceptedUnderItsOwnOrAnotherName() throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "join Bob", "Alice /set waypoint Barn", "Alice /set waypoint share 1 Bob");
        out = server.run("Bob /set waypoint accept " + offer(out), "Alice /set waypoint share 1 Bob");
        assertTrue(out.contains("[Bob] Waypoint Barn saved."));
        String again = offer(out);
        out = server.run("Bob /set waypoint accept " + again, "Bob /set waypoint accept " + again + " Old Barn",
                "Bob /set waypoint accept 123e4567-e89b-12d3-a456-426614174000");
        assertTrue(out.contains("You already have a waypoint named Barn. [Save with a different name]"));
        assertTrue(out.contains("/set waypoint accept " + again + " >"));
        assertTrue(out.contains("[Bob] Waypoint Old Barn saved."));
        assertTrue(out.contains("[Bob] That waypoint share has expired or is unavailable."));
    }

    @Test
    void menuTracksAndShares() throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "join Bob", "Alice /set waypoint Barn", "Alice /survivaltools",
                "Alice click 15", "Alice click 0", "Alice click 11", "Alice click 11", "Alice click 15", "Alice click 0");
        assertTrue(out.contains("15: COMPASS x1 \"Waypoints\" [1/30 saved, 1/3 tracked]"));
        assertTrue(out.contains("[Alice opens] Waypoints\n  0: RECOVERY_COMPASS x1 \"Barn\""));
        assertTrue(out.contains("[Alice] Stopped tracking Barn."));
        assertTrue(out.contains("11: COMPASS x1 \"Track waypoint\""));
        assertTrue(out.contains("[Alice] Tracking Barn."));
        assertTrue(out.contains("[Alice opens] Share waypoint\n  0: PLAYER_HEAD x1 \"Bob\""));
        assertTrue(out.contains("[Bob] Alice shared Barn in world. [Save waypoint] <click: /set waypoint accept "));
    }

    @Test
    void removalDropsItsTrackingAndShiftsTheLaterOnes() throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "Alice /set waypoint Barn", "Alice /set waypoint Mill",
                "Alice /set waypoint Pond", "Alice /set waypoint use 1 2 3", "Alice /set waypoint remove 2",
                "Alice /set waypoint");
        assertTrue(out.contains("(2/30 saved, 2/3 tracked):\n[Alice] 1. Barn - here (tracking)"));
        assertTrue(out.contains("2. Pond - here (tracking)"));
    }

    @Test
    void loweredTrackingLimitHidesTheExtraEntriesWithoutDroppingThem() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice op", "Alice /set waypoint Barn", "Alice /set waypoint Mill", "Alice /set waypoint Pond");
        Files.writeString(server.data("waypoint-settings.yml"), "max-tracked-waypoints: 2\n");
        String out = server.run("Alice /survivaltools reload", "Alice /set waypoint");
        assertTrue(out.contains("(3/30 saved, 2/2 tracked)"));
        assertTrue(out.contains("3. Pond - here <click"));
        Files.writeString(server.data("waypoint-settings.yml"), "max-tracked-waypoints: 3\n");
        out = server.run("Alice /survivaltools reload", "Alice /set waypoint");
        assertTrue(out.contains("3. Pond - here (tracking)"));
    }

    private static String offer(String out) {
        Matcher id = Pattern.compile("accept ([0-9a-f-]{36})>").matcher(out);
        assertTrue(id.find());
        return id.group(1);
    }
}
