/*
 * Tests the anvil cost cap through the console: the opened view's maximum, a dear result capped
 * now and a tick later, a cheap one kept, a new cap after a reload, and nothing with the setting off.
 */
package nortevo.survivaltools.anvil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

class AnvilJobsTest {
    private static final String[] REOPEN = {"/survivaltools reload", "Alice close", "Alice use 3 64 3", "Alice anvil 55"};

    @Test
    void capsTheCost(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir);
        String out = server.run("join Alice", "set 3 64 3 ANVIL", "Alice hold COMPASS", "Alice use 3 64 3");
        assertTrue(out.contains("(maximum cost 40)"), out);
        out = server.run("Alice anvil 55");
        assertTrue(out.contains("] cost 39, maximum 40") && out.contains("a tick later: cost 39, maximum 40"), out);
        assertTrue(server.run("Alice anvil 20").contains("a tick later: cost 20, maximum 40"));

        // The stand-in's own maximum is 40 too, so a cap of 45 shows that opening sets it.
        Files.writeString(server.data("main.yml"), "anvil-max-cost: 45\n");
        out = server.run(REOPEN);
        assertTrue(out.contains("(maximum cost 46)") && out.contains("a tick later: cost 45, maximum 46"), out);

        Files.writeString(server.data("main.yml"), "anvil: false\nanvil-max-cost: 45\n");
        out = server.run(REOPEN);
        assertTrue(out.contains("(maximum cost 40)") && out.contains("a tick later: cost 55, maximum 40"), out);
    }
}
