/*
 * The tests' one shared helper: boots the stand-in server in a temporary folder with the plug-in
 * as it is built in target/classes, runs console lines as a user types them, and hands back what
 * they printed.
 */
package nortevo.survivaltools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

public final class TestServer {
    /** Where the update check looks in every test: this machine, where only the update test serves a list. */
    public static final int RELEASES_PORT = freePort();

    static {
        System.setProperty("survivaltools.releases", "http://127.0.0.1:" + RELEASES_PORT + "/releases.json");
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer server;
    private final Path folder;

    /** Boots in the folder; files given as name, text pairs are written into plugins/SurvivalTools first. */
    public TestServer(Path folder, String... files) throws Exception {
        this.folder = folder;
        Path data = folder.resolve("plugins/SurvivalTools");
        Files.createDirectories(data);
        for (int i = 0; i < files.length; i += 2) Files.writeString(data.resolve(files[i]), files[i + 1]);
        server = new StandInServer(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        int from = out.size();
        for (String line : lines) server.line(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    public SurvivalToolsPlugin plugin() { return (SurvivalToolsPlugin) server.plugin(); }

    public Path data(String name) { return folder.resolve("plugins/SurvivalTools").resolve(name); }

    private static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException error) {
            throw new IllegalStateException(error);
        }
    }
}
