/*
 * Notes through the stand-in server: saving with words and as coordinates, the list, and removal
 * by number, including numbers past the list's end and past an int.
 */
package nortevo.survivaltools.note;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class NoteJobsTest {
    @Test
    void notesAreSavedListedAndRemoved(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "Alice /note", "Alice /note lava  cave", "Alice tp 10.5 70 -3.5",
                "Alice /note coordinates", "Alice /note");
        assertTrue(out.contains("[Alice] You have no notes."));
        assertTrue(out.contains("[Alice] Saved lava cave at world 0, 64, 0."));
        assertTrue(out.contains("[Alice] Saved Coordinates at world 10, 70, -4."));
        assertTrue(out.contains("[Alice] 1. lava cave - world 0, 64, 0\n[Alice] 2. Coordinates - world 10, 70, -4"));

        out = server.run("Alice /note remove 1", "Alice /note remove 7", "Alice /note remove 99999999999",
                "Alice /note remove -1", "Alice /note");
        assertTrue(out.contains("[Alice] Removed lava cave."));
        assertEquals(2, out.split("That note is not in the list.", -1).length - 1);
        assertTrue(out.contains("[Alice] Use /note remove <number>."));
        assertTrue(out.contains("Your notes:\n[Alice] 1. Coordinates - world 10, 70, -4"));
    }
}
