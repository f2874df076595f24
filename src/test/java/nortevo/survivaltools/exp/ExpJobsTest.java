/*
 * Experience bottles through the stand-in server: /take exp by levels, half and all, its refusals,
 * and using a bottle to get its points back (on a chest, which stays shut) while a plain bottle is
 * thrown; then the level curve at its bends and the points that taking levels removes.
 */
package nortevo.survivaltools.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Runs taking experience into a bottle and using it again through scripts, then calls
 * ExperiencePoints directly. total turns a level and a bar fraction into points. forLevels gives
 * the points between the current state and the state a given number of levels lower.
 */
class ExpJobsTest {
    @TempDir
    Path dir;

    @Test
    void takeExpFillsBottlesAndRefusesWithoutRoom() throws Exception {
        TestServer server = new TestServer(dir);
        // Level 30 with an empty bar is 1395 points and level 25 is 910, so 5 levels take 485.
        // Half of the 910 left is 455, which leaves 455 for "all".
        String out = server.run("join Alice", "Alice /take exp all", "Alice xp 30", "Alice /take exp 5",
                "Alice /take exp half", "Alice /take exp 0", "Alice /take exp all", "Alice /take exp 1");
        assertTrue(out.contains("[Alice] Took 5 levels (485 experience). The bottle is in your hand."));
        assertTrue(out.contains("[Alice] Took half of your experience (455 experience)."));
        assertTrue(out.contains("[Alice] Use /take exp all, /take exp half, or /take exp <levels>."));
        assertTrue(out.contains("[Alice] Took all of your experience (455 experience)."));
        // "all" before any experience and "1" after everything is gone both refuse; "0" gets the
        // usage line instead.
        assertEquals(2, out.split("You have no experience.", -1).length - 1);

        // 36 books fill every slot, the hand included, so no bottle can be placed and Bob stays at
        // level 3 with 27 points.
        out = server.run("join Bob", "Bob xp 3", "Bob give WRITABLE_BOOK 36", "Bob /take exp 1", "Bob inv");
        assertTrue(out.contains("[Bob] Free a hand or a slot first.\n"
                + "[Bob inv] level 3, bar 0.0, total 27, main hand WRITABLE_BOOK"));
    }

    @Test
    void ourBottleGivesItsPointsBackAndAPlainOneIsThrown() throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "Alice xp 30", "Alice /take exp 5", "Alice use", "Alice inv",
                "set 1 64 1 CHEST", "Alice /take exp 5", "Alice use 1 64 1", "Alice inv");
        // Using the bottle in the air and on the chest both bring Alice back to 1395 points and an
        // empty hand, and the chest does not open.
        assertEquals(2, out.split("level 30, bar 0.0, total 1395, main hand AIR", -1).length - 1);
        assertFalse(out.contains("opens"), out);
        // A bottle given as a plain item is thrown, leaving one of the two in hand, and using the
        // chest after that opens it.
        out = server.run("Alice hold EXPERIENCE_BOTTLE 2", "Alice use", "Alice inv", "Alice use 1 64 1");
        assertTrue(out.contains("[log] Alice threw an experience bottle\n"
                + "[Alice inv] level 30, bar 0.0, total 1395, main hand EXPERIENCE_BOTTLE x1,"));
        assertTrue(out.contains("[Alice opens] Chest"), out);
    }

    @Test
    void curveBendsAtLevels16And31() {
        // Below 16 a level costs 2L+7 points, so level 15 is 315. From 16 to 30 the step is 5L-38
        // and from 31 on 9L-158, which gives the jumps 37 to 42 and 112 to 121.
        assertEquals(315, ExperiencePoints.total(15, 0));
        assertEquals(37, ExperiencePoints.total(16, 0) - ExperiencePoints.total(15, 0));
        assertEquals(42, ExperiencePoints.total(17, 0) - ExperiencePoints.total(16, 0));
        assertEquals(112, ExperiencePoints.total(31, 0) - ExperiencePoints.total(30, 0));
        assertEquals(121, ExperiencePoints.total(32, 0) - ExperiencePoints.total(31, 0));
        // A bar fraction adds that share of the next step: half of 121 comes to 61 on top of 1507.
        assertEquals(1507 + 61, ExperiencePoints.total(31, 0.5f));
    }

    @Test
    void forLevelsKeepsTheBarAndTakesAllPastLevelZero() {
        assertEquals(485, ExperiencePoints.forLevels(30, 0, 5));
        // At level 16 with half a bar, 373 points, one level down is level 15 with half a bar,
        // 334, so the bar is kept. Asking 5 levels at level 3 takes everything.
        assertEquals(373 - 334, ExperiencePoints.forLevels(16, 0.5f, 1));
        assertEquals(ExperiencePoints.total(3, 0.5f), ExperiencePoints.forLevels(3, 0.5f, 5));
    }
}
