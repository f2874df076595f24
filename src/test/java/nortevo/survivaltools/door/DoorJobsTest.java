/*
 * Tests double doors through the console: a door or gate pair swings together, both halves of a
 * door, a neighbour in a claim where the player lacks USE is left alone, and only a neighbour of
 * the same facing and half is a partner.
 */
package nortevo.survivaltools.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class DoorJobsTest {
    private static final String[] DOORS = {"block 10 64 0", "block 10 65 0", "block 11 64 0", "block 11 65 0"};

    @Test
    void pairsSwingTogether(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice", "join Bob",
                "set 10 64 0 OAK_DOOR facing=north half=bottom", "set 10 65 0 OAK_DOOR facing=north half=top",
                "set 11 64 0 OAK_DOOR facing=north half=bottom", "set 11 65 0 OAK_DOOR facing=north half=top",
                "set 5 64 20 OAK_FENCE_GATE facing=east", "set 5 64 21 OAK_FENCE_GATE facing=east");
        server.run("Alice use 10 64 0");
        assertEquals(4L, count(server.run(DOORS), "open=true]"));
        server.run("Alice use 11 65 0");
        assertEquals(4L, count(server.run(DOORS), "open=false]"));
        server.run("Alice use 5 64 21");
        assertTrue(server.run("block 5 64 20").contains("open=true]"));
        server.run("Alice use 5 64 20");
        assertTrue(server.run("block 5 64 21").contains("open=false]"));

        // Bob's claim covers x 32 to 63 around 40 40; Alice is no op, so she has no bypass.
        server.run("Bob tp 40 64 40", "Bob /claim",
                "set 31 64 40 OAK_DOOR facing=north half=bottom", "set 32 64 40 OAK_DOOR facing=north half=bottom",
                "Alice use 31 64 40");
        assertTrue(server.run("block 32 64 40").contains("open=false]"));
    }

    @Test
    void partnerNeedsSameFacingAndHalf(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice", "set 10 64 0 OAK_DOOR facing=north half=bottom",
                "set 9 64 0 OAK_DOOR facing=north half=top", "set 11 64 0 OAK_DOOR facing=south half=bottom",
                "Alice use 10 64 0");
        assertEquals(2L, count(server.run("block 9 64 0", "block 11 64 0"), "open=false]"));
    }

    private static long count(String out, String text) {
        return out.lines().filter(line -> line.contains(text)).count();
    }
}
