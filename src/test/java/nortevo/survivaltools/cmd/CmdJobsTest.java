/*
 * The command list and tab completion through the stand-in server: /cmd shows the reload line to
 * an operator only, and /set, /note, /take, /inspect and /cmd complete their words.
 */
package nortevo.survivaltools.cmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Runs commands through TestServer scripts and matches exact output lines. "join Alice op" makes
 * Alice an operator. Each "tab" line prints the completions offered for the typed text, joined by
 * commas on one line per request.
 */
class CmdJobsTest {
    @TempDir
    Path dir;

    @Test
    void listShowsReloadToOperatorsOnly() throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice op", "join Bob", "Alice /cmd list");
        // For an operator the reload entry comes straight after the /cmd list entry.
        assertTrue(out.contains("[Alice] Commands:\n[Alice] /survivaltools - open the main menu"));
        assertTrue(out.contains("[Alice] /cmd list - this list\n[Alice] /survivaltools reload"));
        // Bob has no op. Between them the two calls print the list with no reload entry and the
        // hint to use /cmd list.
        out = server.run("Bob /cmd", "Bob /cmd help");
        assertTrue(out.contains("[Bob] /take exp half"));
        assertFalse(out.contains("reload"));
        assertTrue(out.contains("[Bob] Use /cmd list."));
    }

    @Test
    void commandsCompleteTheirWords() throws Exception {
        TestServer server = new TestServer(dir);
        // Completion follows the words typed so far. A partial word narrows the choices: "exp h"
        // gives half, and "L" gives list regardless of case. A player name is offered after "share
        // 1" and after "player".
        String out = server.run("join Alice", "join Bob", "Alice tab /set ", "Alice tab /set waypoint ",
                "Alice tab /set waypoint share 1 B", "Alice tab /note ", "Alice tab /take ", "Alice tab /take exp h",
                "Alice tab /inspect ", "Alice tab /inspect time ", "Alice tab /inspect player A", "Alice tab /cmd L");
        // The expected string is every completion line in request order, so reordering the offered
        // words breaks it.
        assertTrue(out.contains("[Alice tab] waypoint\n[Alice tab] list, use, track, share, remove, off\n[Alice tab] Bob\n"
                + "[Alice tab] coordinates, list, remove\n[Alice tab] exp\n[Alice tab] half\n"
                + "[Alice tab] all, player, item, time, off\n[Alice tab] 30m, 1h, 1d\n[Alice tab] Alice\n[Alice tab] list"));
    }
}
