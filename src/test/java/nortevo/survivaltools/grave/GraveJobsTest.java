/*
 * Graves through the stand-in server: a death fills a grave, its owner empties it and gets the
 * experience back once, others wait for the lock, /graves lists them, graves.yml outlives a
 * restart and skips a broken row, and with graves off a death drops as usual. Then the spot search
 * and the lock, on GraveService itself.
 */
package nortevo.survivaltools.grave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;

/**
 * Drives deaths, block use and reloads through TestServer scripts and checks chat, log and
 * inventory lines. Then it calls GraveService.create and Grave.allows directly on a prepared
 * world. Players join at 0 64 0 and the scripted graves land at -3 64 -3, so those coordinates
 * recur. graves.yml is edited between runs to move creation times or add a bad row.
 */
class GraveJobsTest {
    @TempDir
    Path dir;

    @Test
    void deathLeavesAGraveAndMoreStacksThanAChestHoldsMakeADouble() throws Exception {
        TestServer server = new TestServer(dir);
        // 1920 dirt is 30 stacks of 64 and the stone a 31st, more than a single chest's 27 slots,
        // so the grave is a left and right pair with the stone in slot 30 of the second half.
        String out = server.run("join Alice", "Alice xp 5", "Alice give DIRT 1920", "Alice give STONE 10",
                "Alice die", "block -3 64 -3", "block -2 64 -3", "block -3 65 -3", "Alice inv");
        // The death drops no experience. The sign one block above the chest names the owner and
        // the death spot 0, 64, 0, and is waxed.
        assertTrue(out.contains("[Alice] Your items are in a grave at world -3, 64, -3.\n"
                + "[log] Alice died, dropping 0 experience\n"
                + "[log] CHEST[facing=north,type=left,waterlogged=false] at world -3 64 -3 named Alice's grave"));
        assertTrue(out.contains("  30: STONE x10"));
        assertTrue(out.contains("OAK_SIGN at world -3 65 -3\n  [Alice, died here, 0, 64, 0, ] waxed"));
        assertFalse(out.contains("dropped"));
        // The player keeps nothing: level 0 and an empty hand.
        assertTrue(out.contains("[Alice inv] level 0, bar 0.0, total 0, main hand AIR x1"));
    }

    @Test
    void ownerTakesTheItemsAndTheExperienceOnceAndTheEmptyGraveGoes() throws Exception {
        TestServer server = new TestServer(dir);
        // Breaking is cancelled. Opening the grave pays the experience back, clicking slot 0 takes
        // the dirt, and closing the emptied grave clears the chest, its neighbour and the sign.
        String out = server.run("join Alice", "Alice xp 5", "Alice give DIRT 3", "Alice die",
                "Alice break -3 64 -3", "Alice use -3 65 -3", "Alice close", "Alice use -3 64 -3", "Alice inv",
                "Alice click 0", "Alice close", "block -3 64 -3", "block -2 64 -3", "block -3 65 -3", "Alice inv");
        assertTrue(out.contains("[Alice] Graves can't be broken. Right-click it to take the items.\n[log] break cancelled"));
        assertTrue(out.contains("[Alice opens] Alice's grave\n  0: DIRT x3\n[Alice] You got your experience back."));
        // Counting occurrences proves the experience comes back once, even though the grave is
        // used more than once.
        assertEquals(1, out.split("experience back", -1).length - 1);
        // Level 5 is 55 points, everything the player had before dying.
        assertTrue(out.contains("[Alice inv] level 5, bar 0.0, total 55"));
        assertTrue(out.contains("[Alice] The grave is empty, so it is gone.\n[log] AIR at world -3 64 -3\n"
                + "[log] AIR at world -2 64 -3\n[log] AIR at world -3 65 -3\n"
                + "[Alice inv] level 5, bar 0.0, total 55, main hand DIRT x3"));
    }

    @Test
    void othersWaitForTheLockAndGravesAreListedNewestFirst() throws Exception {
        TestServer server = new TestServer(dir);
        // The second death at 20.5, 20.5 puts its grave at 17, 64, 17, the same -3 offset on each
        // axis as the first.
        String out = server.run("join Alice", "join Bob", "Bob /graves", "Alice give DIRT 3", "Alice die",
                "Alice give STONE 2", "Alice tp 20.5 64 20.5", "Alice die", "Alice /graves", "Bob use -3 64 -3");
        assertTrue(out.contains("[Bob] You have no graves."));
        // The newer grave comes first, and both still show an opening time because neither lock
        // has run out.
        assertTrue(out.matches("(?s).*\\[Alice] Your graves, newest first:\n"
                + "\\[Alice] 1\\. world 17, 64, 17 - opens to everyone at .*\n"
                + "\\[Alice] 2\\. world -3, 64, -3 - opens to everyone at .*"));
        // Bob gets the owner and an unlock time in day, month and hours:minutes form instead of
        // the contents.
        assertTrue(out.matches("(?s).*\\[Bob] This is Alice's grave\\. It opens to everyone at \\d+ \\w+ \\d\\d:\\d\\d .*"));
        assertFalse(out.contains("[Bob opens]"));

        Path file = server.data("graves.yml");
        // Setting every created-at to 1000 milliseconds puts the graves far past their lock, so
        // after the reload Bob can open the grave and the list says "now".
        Files.writeString(file, Files.readString(file).replaceAll("created-at: \\d+", "created-at: 1000"));
        out = server.run("/survivaltools reload", "Bob use -3 64 -3", "Alice /graves");
        assertTrue(out.contains("[Bob opens] Alice's grave\n  0: DIRT x3"));
        assertTrue(out.contains("world -3, 64, -3 - open to everyone now"));
    }

    @Test
    void gravesOutliveARestartAndABrokenRowIsSkipped() throws Exception {
        TestServer server = new TestServer(dir);
        // After stop the grave's items are on disk, in the layout the next assertion matches.
        server.run("join Alice", "Alice give DIRT 3", "Alice die", "stop");
        Path file = server.data("graves.yml");
        assertTrue(Files.readString(file).contains("type: DIRT\n      amount: 3"));
        // The appended row under the key broken holds only owner and world; loading must warn
        // about it by key and still keep the good grave.
        Files.writeString(file, Files.readString(file) + "  broken:\n    owner: nobody\n    world: world\n");

        // A new TestServer on the same directory reads the saved file, as a restart would.
        server = new TestServer(dir);
        String out = server.run("/survivaltools reload", "join Alice", "Alice /graves", "Alice break -3 64 -3");
        assertTrue(out.contains("[log] WARNING [SurvivalTools] Skipped a broken grave in graves.yml: broken"));
        assertTrue(out.contains("[Alice] 1. world -3, 64, -3 - opens to everyone at "));
        assertFalse(out.contains("[Alice] 2."));
        assertTrue(out.contains("Graves can't be broken."));
    }

    @Test
    void withGravesOffADeathDropsAsUsual() throws Exception {
        // With graves off in main.yml the dirt falls where Alice stands and level 3 drops 21
        // points, 7 per level, and no graves.yml is written.
        TestServer server = new TestServer(dir, "main.yml", "graves: false\n");
        String out = server.run("join Alice", "Alice xp 3", "Alice give DIRT 5", "Alice die", "Alice /graves");
        assertTrue(out.contains("[log] dropped DIRT x5 at 0 64 0"));
        assertTrue(out.contains("[log] Alice died, dropping 21 experience"));
        assertTrue(out.contains("[Alice] Graves are off. Turn graves on in main.yml."));
        assertFalse(Files.exists(server.data("graves.yml")));
    }

    @Test
    void spotSearchPrefersADoubleTakesASingleAndShunsLavaAndOtherChests() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice");
        GraveService graves = server.plugin().graves();
        Player alice = server.plugin().getServer().getPlayerExact("Alice");
        World world = alice.getWorld();
        List<ItemStack> items = List.of(new ItemStack(Material.DIRT, 3));
        // Every block from -3 to 3 and 64 to 66 is stone except the lava at the death spot, which
        // is refused too, so create finds no spot and returns null.
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y <= 66; y++) {
                for (int z = -3; z <= 3; z++) world.getBlockAt(x, y, z).setType(Material.STONE);
            }
        }
        world.getBlockAt(0, 64, 0).setType(Material.LAVA);
        assertNull(graves.create(alice, alice.getLocation(), items, 0));

        // The chest at -1 64 0 rules out the freed spot 0 64 0 beside it, while air at 2 64 1 and
        // water at 2 64 2 make a pair of free blocks, so the grave is a double there.
        world.getBlockAt(-1, 64, 0).setType(Material.CHEST);
        world.getBlockAt(0, 64, 0).setType(Material.AIR);
        world.getBlockAt(2, 64, 1).setType(Material.AIR);
        world.getBlockAt(2, 64, 2).setType(Material.WATER);
        Grave grave = graves.create(alice, alice.getLocation(), items, 0);
        // The second half, the former water block, is stored as x2, y2, z2.
        assertEquals(List.of(2, 64, 1, 2, 64, 2), List.of(grave.x(), grave.y(), grave.z(), grave.x2(), grave.y2(), grave.z2()));

        // The previous grave now fills 2 64 1 and 2 64 2, so the new air at 2 65 0 takes a single
        // chest with no second half and no sign.
        world.getBlockAt(2, 65, 0).setType(Material.AIR);
        grave = graves.create(alice, alice.getLocation(), items, 0);
        assertEquals(List.of(2, 65, 0), List.of(grave.x(), grave.y(), grave.z()));
        assertNull(grave.x2());
        assertNull(grave.signX());
        // isGrave finds the new chest by its location.
        assertTrue(graves.isGrave(world.getBlockAt(2, 65, 0).getLocation()));
    }

    @Test
    void lockOpensToEveryoneAfterFifteenMinutes() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join Alice", "join Bob");
        Player alice = server.plugin().getServer().getPlayerExact("Alice");
        Player bob = server.plugin().getServer().getPlayerExact("Bob");
        // Creation times are set from the current clock, so the result does not depend on when the
        // test runs: 14 minutes old still keeps Bob out, 15 lets him in, and the owner is let in
        // either way.
        long now = System.currentTimeMillis();
        Grave fresh = new Grave("a", alice.getUniqueId(), "Alice", now - 14 * 60_000, "world",
                0, 64, 0, null, null, null, null, null, null, 0, false, List.of());
        Grave old = new Grave("b", alice.getUniqueId(), "Alice", now - 15 * 60_000, "world",
                0, 64, 0, null, null, null, null, null, null, 0, false, List.of());
        assertTrue(fresh.allows(alice));
        assertFalse(fresh.allows(bob));
        assertTrue(old.allows(bob));
    }
}
