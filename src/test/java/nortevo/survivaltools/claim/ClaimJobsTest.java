/*
 * The start and land claim jobs run from the stand-in server's console, one short test a job,
 * asserting on what the players and the log are shown.
 */
package nortevo.survivaltools.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortevo.survivaltools.TestServer;
import standin.Things;

/**
 * Most tests share run, which boots a fresh server over the test's temporary folder, so each one
 * starts with no players, no claims and no saved files.
 */
class ClaimJobsTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return new TestServer(dir).run(lines);
    }

    @Test
    void start() throws Exception {
        TestServer server = new TestServer(dir);
        // main.yml exists right after the first boot, before any line runs, so the plug-in writes
        // its default settings when it loads.
        assertTrue(Files.exists(server.data("main.yml")));
        // The bare reload line comes from the console and succeeds; Bob did not join as op and is
        // refused.
        String out = server.run("join Bob", "/survivaltools reload", "Bob /survivaltools reload");
        assertTrue(out.contains("[log] SurvivalTools reloaded."));
        assertTrue(out.contains("[Bob] You can't reload SurvivalTools."));
    }

    @Test
    void claimLand() throws Exception {
        // Alice's default /claim is 2 by 2 chunks. /claim 1 is below the 4-chunk minimum and
        // /claim 100 is above the 64-chunk maximum. Her attempt at x 2000 is refused because she
        // already holds three claims. Bob's zone of 9 at the origin overlaps Alice's first claim,
        // while the same size at z -500 is free.
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim 1",
                "Alice tp 500 64 0", "Alice /claim 9", "Alice tp 1000 64 0", "Alice /claim 10",
                "Alice /claim 100", "Alice tp 2000 64 0", "Alice /claim",
                "Bob /claim zone 9", "Bob tp 0 64 -500", "Bob /claim zone 9");
        assertTrue(out.contains("[Alice] Claimed 4 chunks (2 by 2, 32 by 32 blocks)."));
        assertTrue(out.contains("[Alice] The smallest claim is 4 chunks."));
        assertTrue(out.contains("[Alice] Claimed 9 chunks (3 by 3, 48 by 48 blocks)."));
        // 10 is rounded up to the next square, 16, so each side is 4 chunks, or 64 blocks.
        assertTrue(out.contains("[Alice] 10 is not a square, so this is 16 chunks (4 by 4, 64 by 64 blocks)."));
        assertTrue(out.contains("[Alice] The largest claim is 64 chunks."));
        assertTrue(out.contains("[Alice] You already have 3 claims."));
        assertTrue(out.contains("[Bob] That overlaps land claimed by Alice."));
        assertTrue(out.contains("[Bob] Claimed 9 chunks"));
    }

    @Test
    void unclaim() throws Exception {
        // Bob is refused first, so Alice's unclaim still finds the claim; after it, info at the
        // same spot finds no owner.
        String out = run("join Alice", "join Bob", "Alice /claim", "Bob /unclaim", "Alice /unclaim", "Alice /claim info");
        assertTrue(out.contains("[Bob] Only Alice can remove this claim."));
        assertTrue(out.contains("[Alice] Removed your claim (4 chunks)."));
        assertTrue(out.contains("[Alice] Nobody has claimed this spot."));
    }

    @Test
    void listInfoNameHelp() throws Exception {
        String out = run("join Alice", "Alice /claim", "Alice /claim list", "Alice /claim info",
                "Alice /claim name Wheat field", "Alice /claim name -Barn", "Alice /claim help");
        assertTrue(out.contains("[Alice] 1. world 0, 0 (4 chunks)"));
        assertTrue(out.contains("[Alice] Alice owns this claim (4 chunks).\n[Alice] Friends: none"));
        assertTrue(out.contains("[Alice] This land is named Wheat field."));
        // The name -Barn is refused with this hint, while Wheat field is accepted.
        assertTrue(out.contains("[Alice] Use a short name, like Barn or Wheat field."));
        assertTrue(out.contains("[Alice] /claim friend remove <player>"));
    }

    @Test
    void friends() throws Exception {
        // A friend starts with build and use, and chests is added on top. A 1h suffix makes the
        // grant timed. Zed has never joined, so Zed cannot be added.
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim friend add Bob",
                "Alice /claim friend Bob chests on", "Alice /claim friends", "Alice /claim friend remove Bob",
                "Alice /claim friend add Bob 1h", "Alice /claim friend add Zed");
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use. Change one"));
        assertTrue(out.contains("[Alice] Bob: build, chests, use\n"));
        assertTrue(out.contains("[Alice] Removed Bob from this claim."));
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use (until "));
        assertTrue(out.contains("[Alice] That player has not joined this server."));
    }

    @Test
    void transfer() throws Exception {
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim transfer Bob", "Bob /claim info");
        assertTrue(out.contains("[Alice] Transferred your claim to Bob."));
        assertTrue(out.contains("[Bob] Alice transferred a claim to you."));
        assertTrue(out.contains("[Bob] Bob owns this claim (4 chunks)."));
    }

    @Test
    void resize() throws Exception {
        // The 16-chunk preview spans -32 to 31, so its blue outline runs from -32 to 32, 65 points
        // a side and 260 in all; the 20-tick wait lets it be drawn. Cancelling the later 9-chunk
        // preview leaves the final confirm with nothing to apply, so the claim stays at 16 chunks.
        String out = run("join Alice", "Alice /claim", "Alice /claim resize 16", "wait 20",
                "Alice /claim resize confirm", "Alice /claim resize 9", "Alice /claim resize cancel",
                "Alice /claim resize confirm", "Alice /claim info");
        assertTrue(out.contains("[Alice] Blue border preview: 16 chunks, from -32, -32 to 31, 31."));
        assertTrue(out.contains("[Alice particles] 260 DUST rgb(65,170,255) x -32..32 z -32..32"));
        assertTrue(out.contains("[Alice] Your claim now covers 16 chunks."));
        assertTrue(out.contains("[Alice] Claim resize preview canceled."));
        assertTrue(out.contains("[Alice] Start a new preview with /claim resize <chunks>."));
        assertTrue(out.contains("[Alice] Alice owns this claim (16 chunks)."));
    }

    @Test
    void protection() throws Exception {
        // Bob is a stranger for the first four actions and then a friend with chests but not
        // build; the explode line checks that a claimed block survives a blast.
        String out = run("join Alice", "join Bob", "Alice /claim", "set 5 64 5 DIRT", "set 6 64 6 CHEST",
                "spawn COW 7 64 7", "Bob break 5 64 5", "Bob hold DIRT", "Bob place 5 65 5", "Bob use 6 64 6",
                "Bob attack 3", "Alice /claim friend add Bob", "Alice /claim friend Bob chests on",
                "Alice /claim friend Bob build off", "Bob sneak on", "Bob use 6 64 6", "Bob sneak off", "Bob use 6 64 6",
                "Alice /claim friend Bob build on", "Bob break 5 64 5", "set 8 64 8 STONE", "explode 8 65 8");
        assertTrue(out.contains("[Bob] This land belongs to Alice."));
        // Sneaking with a block in hand places, which needs build; not sneaking, chests open the chest.
        assertTrue(out.contains("no longer use build.\n[log] use cancelled\n[Bob opens] Chest\n"), out);
        // Each of the four refused actions must have logged its own cancel line at least once.
        for (String act : new String[]{"break", "place", "use", "attack"}) {
            assertTrue(out.contains("[log] " + act + " cancelled"), act);
        }
        // Once build is back on, Bob's break succeeds and drops the dirt.
        assertTrue(out.contains("[log] dropped DIRT x1 at 5 64 5"));
        // The stone at 8 64 8 is the one block the blast could break, and the claim keeps it.
        assertTrue(out.contains("[log] the explosion broke 0 of 1 blocks"));
    }

    /** The world events no console line fires, built as the host builds them: Alice's claim covers x and z -16 to 15. */
    @Test
    void worldEventsStopAtTheClaimEdge() throws Exception {
        // No console line produces these events, so they are fired directly. In each pair one
        // thing changes: either the spot moves from inside the claim to outside it, or the actor
        // changes from Bob, a stranger, to Alice, the owner.
        TestServer server = new TestServer(dir);
        server.run("join Alice", "join Bob", "Alice /claim");
        Server host = server.plugin().getServer();
        World world = host.getWorld("world");
        Player alice = host.getPlayerExact("Alice"), bob = host.getPlayerExact("Bob");
        // fired hands the event to the plug-in manager, so every registered listener sees it, and
        // then reports whether any of them cancelled it.
        Predicate<Cancellable> fired = e -> { host.getPluginManager().callEvent((Event) e); return e.isCancelled(); };
        // x and z 5 lie inside the claim's -16 to 15 square, and 40 lies outside it.
        Block in = world.getBlockAt(5, 64, 5), out = world.getBlockAt(40, 64, 40);
        Location inside = in.getLocation(), outside = out.getLocation();
        Inventory chest = new Inventory(in, 27, InventoryType.CHEST), wild = new Inventory(out, 27, InventoryType.CHEST);
        // The burning block at 0, 100, 0 is the source for both spread checks and lies inside the
        // claim's columns in each, so only the target block decides the result.
        Block fire = world.getBlockAt(0, 100, 0);
        fire.setType(Material.FIRE);

        assertTrue(fired.test(new PlayerInteractEntityEvent(bob, new Things.Mob(90, "COW", inside))));
        assertFalse(fired.test(new PlayerInteractEntityEvent(bob, new Things.Mob(91, "COW", outside))));
        assertTrue(fired.test(new PlayerArmorStandManipulateEvent(bob, new Things.Stand(92, inside))));
        assertFalse(fired.test(new PlayerArmorStandManipulateEvent(alice, new Things.Stand(92, inside))));
        assertTrue(fired.test(new PlayerTakeLecternBookEvent(bob, new Lectern(in))));
        assertFalse(fired.test(new PlayerTakeLecternBookEvent(bob, new Lectern(out))));
        // Dragging in the claimed chest is judged by who holds the view: Bob is stopped and Alice
        // is not.
        assertTrue(fired.test(new InventoryDragEvent(new InventoryView(bob, chest), null)));
        assertFalse(fired.test(new InventoryDragEvent(new InventoryView(alice, chest), null)));
        assertTrue(fired.test(new PlayerHarvestBlockEvent(bob, in)));
        assertFalse(fired.test(new PlayerHarvestBlockEvent(bob, out)));
        assertTrue(fired.test(new PlayerBucketEmptyEvent(bob, in)));
        assertFalse(fired.test(new PlayerBucketEmptyEvent(alice, in)));
        assertTrue(fired.test(new PlayerBucketFillEvent(bob, in)));
        assertFalse(fired.test(new PlayerBucketFillEvent(bob, out)));
        assertTrue(fired.test(new BlockFertilizeEvent(in, bob)));
        assertFalse(fired.test(new BlockFertilizeEvent(in, alice)));
        assertTrue(fired.test(new HangingBreakByEntityEvent(new Things.Frame(93, inside), bob)));
        assertFalse(fired.test(new HangingBreakEvent(new Things.Frame(94, outside))));
        assertTrue(fired.test(new HangingPlaceEvent(new Things.Frame(93, inside), bob)));
        assertFalse(fired.test(new HangingPlaceEvent(new Things.Frame(94, outside), bob)));
        assertTrue(fired.test(new EntityPlaceEvent(new Things.Stand(95, inside), bob)));
        assertFalse(fired.test(new EntityPlaceEvent(new Things.Stand(95, inside), alice)));
        assertTrue(fired.test(new VehicleDestroyEvent(new Cart(inside), bob)));
        // A cart destroyed outside the claim with no attacker is let through.
        assertFalse(fired.test(new VehicleDestroyEvent(new Cart(outside), null)));
        assertTrue(fired.test(new EntityChangeBlockEvent(new Things.Mob(96, "ENDERMAN", inside), in)));
        assertFalse(fired.test(new EntityChangeBlockEvent(new Things.Mob(96, "ENDERMAN", outside), out)));
        // A piston's direction is its facing when extending and the way the blocks move when retracting.
        assertTrue(fired.test(new BlockPistonExtendEvent(at(world, 17), List.of(at(world, 16)), BlockFace.WEST)));
        assertFalse(fired.test(new BlockPistonExtendEvent(at(world, 10), List.of(at(world, 9)), BlockFace.WEST)));
        // Retracting at x 17 pulls the block at 15 east out of the claim and is stopped; at 15,
        // pulling the block at 13 keeps everything inside.
        assertTrue(fired.test(new BlockPistonRetractEvent(at(world, 17), List.of(at(world, 15)), BlockFace.EAST)));
        assertFalse(fired.test(new BlockPistonRetractEvent(at(world, 15), List.of(at(world, 13)), BlockFace.EAST)));
        // Flow from x 16 into 15 crosses into the claim and is stopped, while flow from 5 to 6
        // stays inside and passes.
        assertTrue(fired.test(new BlockFromToEvent(at(world, 16), at(world, 15))));
        assertFalse(fired.test(new BlockFromToEvent(in, at(world, 6))));
        assertTrue(fired.test(new BlockBurnEvent(in)));
        assertFalse(fired.test(new BlockBurnEvent(out)));
        assertTrue(fired.test(new BlockSpreadEvent(in, fire, new BlockState(fire))));
        assertFalse(fired.test(new BlockSpreadEvent(out, fire, new BlockState(fire))));
        assertTrue(fired.test(new BlockIgniteEvent(in, bob)));
        assertFalse(fired.test(new BlockIgniteEvent(in, alice)));
        // Items moving from the claimed chest into the wild one are stopped, while the reverse,
        // into the claim, is allowed.
        assertTrue(fired.test(new InventoryMoveItemEvent(chest, new ItemStack(Material.DIRT), wild)));
        assertFalse(fired.test(new InventoryMoveItemEvent(wild, new ItemStack(Material.DIRT), chest)));
        // This explosion is not cancelled; its block list is trimmed, so the list is a mutable
        // ArrayList, because List.of would refuse the removal. Only the unclaimed block remains.
        BlockExplodeEvent bed = new BlockExplodeEvent(in, new ArrayList<>(List.of(in, out)));
        host.getPluginManager().callEvent(bed);
        assertEquals(List.of(out), bed.blockList());
    }

    /**
     * y 64 and z 5 are fixed, so x alone decides the side: up to 15 is claimed land, and 16 and
     * above is not.
     */
    private static Block at(World world, int x) { return world.getBlockAt(x, 64, 5); }

    /** A minecart: the stand-in spawns no vehicles. */
    private static final class Cart extends Things.Thing implements Vehicle {
        Cart(Location at) { super(97, "MINECART", at); }
    }

    @Test
    void enteringTellsVisitorAndOwner() throws Exception {
        // Bob first goes out to 100, 100, so the second teleport is a move from unclaimed land
        // into the Farm, and both players are told.
        String out = run("join Alice", "join Bob", "Alice /claim", "Alice /claim name Farm",
                "Bob tp 100 64 100", "Bob tp 5 64 5");
        assertTrue(out.contains("[Bob] You entered Alice's Farm."));
        assertTrue(out.contains("[Alice] Bob entered your Farm."));
    }

    @Test
    void claimMenu() throws Exception {
        // Slot 22 is where browse puts the empty-list text, and slot 50 holds its extra button,
        // which here makes the claim. The clicks after that go through the claim's menu to the
        // friend picker and Bob's permissions, ending with his chests switch on.
        String out = run("join Alice", "join Bob", "Alice /survivaltools", "Alice click 11", "Alice click 50",
                "Alice click 0", "Alice click 10", "Alice click 50", "Alice click 0", "Alice click 10",
                "Alice click 0", "Alice click 11");
        assertTrue(out.contains("[Alice opens] SurvivalTools\n  11: MAP x1 \"Claims\""));
        assertTrue(out.contains("  22: PAPER x1 \"No claims\""));
        assertTrue(out.contains("[Alice] Claimed 4 chunks"));
        assertTrue(out.contains("[Alice opens] Manage claim"));
        assertTrue(out.contains("[Alice opens] Add claim friend\n  0: PLAYER_HEAD x1 \"Bob\""));
        assertTrue(out.contains("[Alice] Added Bob. They can: build, use."));
        assertTrue(out.contains("[Alice] Bob can now use chests."));
        assertTrue(out.contains("  11: LIME_DYE x1 \"Open containers\""));
    }

    @Test
    void tabCompletion() throws Exception {
        // Alice joins as op, so /survivaltools offers her reload, and Bob gets an empty list.
        // Completing after Bob's name lists the permissions a friend can have.
        String out = run("join Alice op", "join Bob", "Alice /claim", "Alice /claim friend add Bob",
                "Alice tab /claim fr", "Alice tab /claim friend Bob ", "Alice tab /survivaltools ",
                "Bob tab /survivaltools ");
        assertTrue(out.contains("[Alice tab] friends, friend\n"));
        assertTrue(out.contains("[Alice tab] build, chests, use, attack, pickup, all\n"));
        assertTrue(out.contains("[Alice tab] reload\n"));
        assertTrue(out.contains("[Bob tab] \n"));
    }
}
