/*
 * Tests the update notice through the console, with a release list served on this machine: a newer
 * release is told to the log and to operators online or joining later, the newest supported one is
 * chosen, older or unsupported ones say nothing, and with update-check off no request is made.
 */
package nortevo.survivaltools.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

// By name, so stopsWhenOff runs last: every server booted before it has made its first check
// (20 ticks after enable) by then, and none of theirs reaches its list.
@TestMethodOrder(MethodOrderer.MethodName.class)
class UpdateJobsTest {
    private static final String PAGE = "https://survivaltools.example/#survival-tools";
    private static final String WRONG = release("0.9.0", "1.21.4", 21) + "," + release("1.0.0", "1.21.4", 21) + ","
            + release("2.0.0", "1.20.1", 21) + "," + release("3.0.0", "1.21.4", 99);

    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer http;

    @AfterEach
    void stopList() {
        if (http != null) http.stop(0);
    }

    @Test
    void announcesNewerRelease(@TempDir Path dir) throws Exception {
        serve(release("1.2.0", "1.21.4", 21));
        TestServer server = new TestServer(dir);
        String out = untilAsked(server, "join Alice op", "join Bob") + server.run("join Carol op");
        String notice = "[SurvivalTools] Version 1.2.0 is available (installed: 1.0.0).";
        assertTrue(out.contains("[log] " + notice + " " + PAGE), out);
        assertTrue(out.contains("[Alice] " + notice + " View downloads <click: " + PAGE + ">"), out);
        assertTrue(out.contains("[Carol] " + notice) && !out.contains("[Bob]"), out);
    }

    @Test
    void choosesNewestSupportedRelease(@TempDir Path dir) throws Exception {
        // 1.10.0 comes first, so a comparison as text would move on to 1.9.0.
        serve(release("1.10.0", "1.21.4", 21) + "," + release("1.9.0", "1.21.4", 21) + "," + WRONG);
        String out = untilAsked(new TestServer(dir));
        assertTrue(out.contains("Version 1.10.0 is available"), out);
    }

    @Test
    void silentForOlderOrUnsupported(@TempDir Path dir) throws Exception {
        serve(WRONG);
        String out = untilAsked(new TestServer(dir), "join Alice op");
        assertTrue(requests.get() > 0);
        assertFalse(out.contains("is available"), out);
    }

    @Test
    void stopsWhenOff(@TempDir Path dir) throws Exception {
        serve(release("1.2.0", "1.21.4", 21));
        String out = new TestServer(dir, "main.yml", "update-check: false\n").run("join Alice op", "wait 30");
        assertEquals(0, requests.get());
        assertFalse(out.contains("is available"), out);
    }

    /** Runs the lines, then ticks until the list has been asked for (at most a minute) and 20 ticks more to report. */
    private String untilAsked(TestServer server, String... lines) {
        StringBuilder out = new StringBuilder(server.run(lines));
        for (int tick = 0; requests.get() == 0 && tick < 1200; tick++) out.append(server.run("wait 1"));
        return out.append(server.run("wait 20")).toString();
    }

    private void serve(String releases) throws Exception {
        byte[] body = ("[" + releases + "]").getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", TestServer.RELEASES_PORT), 0);
        http.createContext("/releases.json", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        http.start();
    }

    private static String release(String version, String paper, int java) {
        return "{\"version\":\"" + version + "\",\"paperVersions\":[\"" + paper + "\"],\"javaVersion\":" + java + "}";
    }
}
