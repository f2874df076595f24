/*
 * Mirrors a player's right-click on a door or fence gate onto the matching door or gate right
 * beside it, when the double-doors setting is on. onInteract filters the click, records whether
 * the block was open, and schedules sync for the next tick, after the game has toggled the clicked
 * block. sync checks the two sideways neighbours from sides. It keeps those with the same material
 * and orientation that the player may use under the claim rules, and copies the new state onto
 * them.
 */
package nortevo.survivaltools.door;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Gate;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.claim.FriendPerm;

/**
 * When double doors is on, right-clicking one door or gate of a pair opens or
 * closes the matching one beside it too.
 */
public final class DoorListener implements Listener {

    private final SurvivalToolsPlugin plugin;

    public DoorListener(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means this only reacts to clicks that no other listener
     * cancelled, and it never changes the event itself.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (!plugin.settings().doubleDoors()) {
            return;
        }
        // Limiting this to the main hand means one click is handled once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null || !(block.getBlockData() instanceof Openable openable)) {
            return;
        }
        if (!(openable instanceof Door)
            && !(openable instanceof Gate)) {
            return;
        }
        // Read before the game applies the click, so sync can tell whether the click actually
        // toggled the block.
        boolean wasOpen = openable.isOpen();
        Player player = event.getPlayer();
        // Runs after the door has opened on its own, then this copies the state across.
        Bukkit.getScheduler().runTask(plugin, () -> sync(player, block, wasOpen));
    }

    private void sync(Player player, Block block, boolean wasOpen) {
        if (!(block.getBlockData() instanceof Openable openable)) {
            return;
        }
        // An unchanged state means the click did not toggle this block, so the neighbours are left
        // alone.
        if (openable.isOpen() == wasOpen) {
            return;
        }
        if (openable instanceof Door door) {
            for (Block other : sides(block, door.getFacing())) {
                if (other.getType() != block.getType()) {
                    continue;
                }
                if (!(other.getBlockData() instanceof Door nextDoor)) {
                    continue;
                }
                // Requiring the same half keeps the match on one layer: a clicked bottom half
                // pairs only with a bottom half beside it, and setDoorOpen then reaches the other
                // half.
                if (nextDoor.getFacing() != door.getFacing() || nextDoor.getHalf() != door.getHalf()) {
                    continue;
                }
                // Only move doors the player may use in that claim.
                if (!plugin.claims().can(player, other.getLocation(), FriendPerm.USE)) {
                    continue;
                }
                setDoorOpen(other, door.isOpen());
            }
        } else if (openable instanceof Gate gate) {
            for (Block other : sides(block, gate.getFacing())) {
                if (other.getType() != block.getType()) {
                    continue;
                }
                if (!(other.getBlockData() instanceof Gate nextGate)) {
                    continue;
                }
                // Gates are one block tall, so only the facing has to match.
                if (nextGate.getFacing() != gate.getFacing()) {
                    continue;
                }
                if (!plugin.claims().can(player, other.getLocation(), FriendPerm.USE)) {
                    continue;
                }
                setOpen(other, gate.isOpen());
            }
        }
    }

    /** Opens or closes both halves of a two-block-tall door. */
    private void setDoorOpen(Block half, boolean open) {
        if (!(half.getBlockData() instanceof Door door)) {
            return;
        }
        // Either half may arrive here: a bottom half looks up for its partner and a top half
        // looks down.
        Block partner = half.getRelative(door.getHalf() == Bisected.Half.BOTTOM
            ? BlockFace.UP : BlockFace.DOWN);
        setOpen(half, open);
        // The partner half is only changed when it is the same material, so a missing or replaced
        // half is skipped.
        if (partner.getType() == half.getType()) {
            setOpen(partner, open);
        }
    }

    private static void setOpen(Block block, boolean open) {
        if (!(block.getBlockData() instanceof Openable openable)) {
            return;
        }
        if (openable.isOpen() == open) {
            return;
        }
        openable.setOpen(open);
        // Passing false skips physics updates, so the new state is written without notifying
        // neighbouring blocks.
        block.setBlockData(openable, false);
    }

    /** The blocks to the left and right of a block facing the given way. */
    private static Block[] sides(Block block, BlockFace facing) {
        // For a door facing NORTH, clockwise gives EAST and its opposite gives WEST. These are the
        // two blocks along the door's width where a partner can stand.
        BlockFace left = counterclockwise(facing);
        BlockFace right = clockwise(facing);
        return new Block[]{block.getRelative(left), block.getRelative(right)};
    }

    private static BlockFace clockwise(BlockFace face) {
        return switch (face) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            case WEST -> BlockFace.NORTH;
            // Doors and gates only face the four horizontal directions; any other face just maps
            // to its opposite.
            default -> face.getOppositeFace();
        };
    }

    private static BlockFace counterclockwise(BlockFace face) {
        return clockwise(face).getOppositeFace();
    }
}
