/*
 * Cancels Bukkit events that would let a player, or a process such as explosions, fire, fluids,
 * pistons or hoppers, change something inside a claim or the spawn area without the matching
 * FriendPerm. Every handler except onQuit first returns when claims are switched off in settings.
 * Player handlers skip grave locations where they check, then run the spawn rule through
 * stopSpawn, then the per-claim check through the claim service's can, and on refusal cancel the
 * event and call deny or denySpawn to tell the player. The only state kept here is the standing
 * map: onMove fills it and onQuit clears it, so an entry notice is sent once per crossing.
 */
package nortevo.survivaltools.claim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** Enforces claims, the spawn area, hopper safety, and claim-entry notices. */
public final class ClaimListener implements Listener {

    /**
     * Gives access to the claim service, settings, graves and server; claims() and off() read
     * through it on every call instead of keeping their own copies.
     */
    private final SurvivalToolsPlugin plugin;
    // The claim each online player last stood in — used to announce crossing a boundary.
    private final Map<UUID, UUID> standing = new HashMap<>();

    public ClaimListener(SurvivalToolsPlugin plugin) { this.plugin = plugin; }

    private ClaimService claims() { return plugin.claims(); }
    /**
     * True when the claims setting is disabled, which turns every guarded handler into a no-op.
     */
    private boolean off() { return !plugin.settings().claims(); }

    /**
     * The order of checks matters: grave blocks skip both the spawn and claim rules, and a spawn
     * refusal returns before the claim check so the player gets only one message.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        if (off()) return;
        if (grave(e.getBlock().getLocation())) return;
        if (stopSpawn(e.getPlayer(), e.getBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    /**
     * Same chain as onBreak but with no grave exemption, so placing a block next to or onto a
     * grave follows the normal rules.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        if (off()) return;
        if (stopSpawn(e.getPlayer(), e.getBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        if (off()) return;
        // PHYSICAL covers stepping on blocks such as pressure plates and farmland. It needs BUILD
        // at that block and never falls through to the right-click logic below.
        if (e.getAction() == Action.PHYSICAL) {
            Block b = e.getClickedBlock();
            if (b != null && stopSpawn(e.getPlayer(), b.getLocation(), e)) return;
            if (b != null && !claims().can(e.getPlayer(), b.getLocation(), FriendPerm.BUILD)) {
                e.setCancelled(true);
                claims().deny(e.getPlayer(), b.getLocation());
            }
            return;
        }
        // Only right-clicks on a block continue. Left-clicks and clicks into air are not checked
        // here; breaking is handled in onBreak.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getClickedBlock() == null) return;
        Block b = e.getClickedBlock();
        if (grave(b.getLocation())) return;
        Player p = e.getPlayer();
        ItemStack item = e.getItem();
        // Sneaking with a block item skips the clicked block's own action in vanilla, so it is
        // treated as placement even when the clicked block is a chest or door.
        boolean sneakPlace = p.isSneaking() && item != null && item.getType().isBlock();
        // a block, special (bucket/flint/bone meal/egg/boat), but not a container or ordinary usable:
        // may be placed onto the first open block next to the clicked face
        boolean blockPlace = sneakPlace
                || (item != null && places(item.getType()))
                || (item != null && item.getType().isBlock() && !isContainer(b) && !isUsable(b.getType()));
        // For placement the spawn is checked both at the neighbour on the clicked face, where the
        // item lands, and at the clicked block. Either refusal ends handling. For example,
        // clicking the top of a block outside spawn whose upper neighbour lies inside spawn is
        // still refused.
        if (blockPlace) {
            if (e.getBlockFace() != null && stopSpawn(p, b.getRelative(e.getBlockFace()).getLocation(), e)) return;
            if (stopSpawn(p, b.getLocation(), e)) return;
        }
        // The first match decides the permission: sneak placement needs BUILD, then a container
        // needs CHESTS, then a usable block needs USE. So a player holding cobblestone who
        // right-clicks a chest without sneaking needs CHESTS, not BUILD.
        if (sneakPlace) { stop(p, b, FriendPerm.BUILD, e); return; }
        if (isContainer(b)) { stop(p, b, FriendPerm.CHESTS, e); return; }
        if (isUsable(b.getType())) { stop(p, b, FriendPerm.USE, e); return; }
        // any other block placed/used directly (no shift needed) also needs build
        if (item != null && (item.getType().isBlock() || places(item.getType())))
            stop(p, b, FriendPerm.BUILD, e);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        if (off()) return;
        // The entity's location, not the player's, picks the claim. A player standing outside a
        // claim who right-clicks a villager inside it needs USE in that claim.
        Entity entity = e.getRightClicked();
        // item frames / armor stands need chest permission (armor stands also have their own event);
        // every other mob/entity only needs use permission.
        FriendPerm perm = (entity instanceof ItemFrame || entity instanceof ArmorStand)
                ? FriendPerm.CHESTS : FriendPerm.USE;
        if (!claims().can(e.getPlayer(), entity.getLocation(), perm)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), entity.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onArmorStand(PlayerArmorStandManipulateEvent e) {
        if (off()) return;
        // CHESTS is checked at the stand's own location, whatever the player is standing in.
        if (!claims().can(e.getPlayer(), e.getRightClicked().getLocation(), FriendPerm.CHESTS)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getRightClicked().getLocation());
        }
    }

    /** Taking a book off a lectern needs chest permission. */
    @EventHandler(ignoreCancelled = true)
    public void onLectern(PlayerTakeLecternBookEvent e) {
        if (off()) return;
        // The lectern block's location decides which claim applies.
        if (!claims().can(e.getPlayer(), e.getLectern().getLocation(), FriendPerm.CHESTS)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getLectern().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent e) {
        if (off() || !(e.getPlayer() instanceof Player p)) return;
        // Inventory.getLocation is the holder block's or entity's location, or null for virtual
        // inventories. Null and ender chests pass, and so do graves.
        Location loc = e.getInventory().getLocation();
        if (loc == null || loc.getBlock().getType() == Material.ENDER_CHEST) return;
        if (grave(loc)) return;
        if (!claims().can(p, loc, FriendPerm.CHESTS)) {
            e.setCancelled(true);
            claims().deny(p, loc);
        }
    }

    // Clicks and drags in an open container need chest permission too —
    // stop them while the player views someone else's container.
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) { checkOpenContainer(e); }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent e) { checkOpenContainer(e); }

    /**
     * Cancelling the whole event means every click or drag is refused while the top inventory is a
     * foreign container, including clicks in the player's own lower inventory.
     */
    private void checkOpenContainer(InventoryInteractEvent e) {
        if (off() || !(e.getWhoClicked() instanceof Player p)) return;
        Inventory inv = e.getView().getTopInventory();
        // Top type CRAFTING is the player's own inventory screen and PLAYER is their own
        // inventory, so neither is claim-bound.
        if (inv.getType() == InventoryType.CRAFTING || inv.getType() == InventoryType.PLAYER) return;
        Location loc = inv.getLocation();
        // The null-world check keeps getBlock from being called on a location that has no world.
        if (loc == null || loc.getWorld() == null || loc.getBlock().getType() == Material.ENDER_CHEST) return;
        if (grave(loc)) return;
        if (!claims().can(p, loc, FriendPerm.CHESTS)) {
            e.setCancelled(true);
            claims().deny(p, loc);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent e) {
        // Only players are checked, and PICKUP is tested at the item's location. An item lying
        // inside a claim needs PICKUP there even if the player stands outside.
        if (off() || !(e.getEntity() instanceof Player p)) return;
        Location loc = e.getItem().getLocation();
        if (!claims().can(p, loc, FriendPerm.PICKUP)) {
            e.setCancelled(true);
            claims().deny(p, loc);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHarvest(PlayerHarvestBlockEvent e) {
        if (off()) return;
        // The harvested block's location picks the claim, and a spawn refusal comes first.
        if (stopSpawn(e.getPlayer(), e.getHarvestedBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getHarvestedBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getHarvestedBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        if (off()) return;
        // Uses the block the event reports as affected by the empty, with the spawn rule first and
        // then BUILD in that claim.
        if (stopSpawn(e.getPlayer(), e.getBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent e) {
        if (off()) return;
        // Same chain as emptying. Taking fluid out also needs BUILD.
        if (stopSpawn(e.getPlayer(), e.getBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFertilize(BlockFertilizeEvent e) {
        // Fertilizing without a player, such as by a dispenser, is not checked.
        if (off() || e.getPlayer() == null) return;
        if (stopSpawn(e.getPlayer(), e.getBlock().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getBlock().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (off()) return;
        // Attacker is the damaging player, or the player who shot a projectile. Any other damager
        // gives null.
        Player attacker = attacker(e);
        Location loc = e.getEntity().getLocation();
        if (attacker != null && e.getEntity() instanceof Player) {
            // PvP is refused when either the victim's or the attacker's location disallows it. An
            // arrow shot from inside spawn at a player outside is cancelled too.
            if (!claims().spawnAllowsPvp(loc) || !claims().spawnAllowsPvp(attacker.getLocation())) {
                e.setCancelled(true); claims().denySpawn(attacker);
                return;
            }
        }
        // hanging (frames/paintings) and armor stands are broken/hit by attacking — they go
        // through the same spawn and build checks as block breaking.
        if (e.getEntity() instanceof Hanging || e.getEntity() instanceof ArmorStand) {
            if (claims().spawnContains(loc) && (attacker == null || !attacker.hasPermission("survivaltools.bypass"))) {
                e.setCancelled(true);
                if (attacker != null) claims().denySpawn(attacker);
                return;
            }
            if (attacker == null || !claims().can(attacker, loc, FriendPerm.BUILD)) {
                e.setCancelled(true);
                if (attacker != null) claims().deny(attacker, loc);
            }
            return;
        }
        // Every other victim, including players where PvP was allowed above, needs ATTACK at the
        // victim's location. Damage from mobs is not restricted here.
        if (attacker != null && !claims().can(attacker, loc, FriendPerm.ATTACK)) {
            e.setCancelled(true);
            claims().deny(attacker, loc);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHangingBreak(HangingBreakEvent e) {
        if (off()) return;
        boolean spawn = claims().spawnContains(e.getEntity().getLocation());
        // A player remover inside spawn needs the bypass permission. Elsewhere the break is
        // refused only when BUILD is missing and a claim actually exists there, so unclaimed
        // frames can be broken freely.
        if (e instanceof HangingBreakByEntityEvent be && be.getRemover() instanceof Player p) {
            if (spawn && !p.hasPermission("survivaltools.bypass")) {
                e.setCancelled(true); claims().denySpawn(p);
            } else if (!claims().can(p, e.getEntity().getLocation(), FriendPerm.BUILD)
                    && claims().at(e.getEntity().getLocation()) != null) {
                e.setCancelled(true); claims().deny(p, e.getEntity().getLocation());
            }
        } else if (spawn || claims().at(e.getEntity().getLocation()) != null) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent e) {
        // Only placements with a player are checked. The hanging entity's location picks the
        // claim.
        if (off() || e.getPlayer() == null) return;
        if (stopSpawn(e.getPlayer(), e.getEntity().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getEntity().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getEntity().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent e) {
        // Covers entities placed by a player, such as boats, minecarts and armor stands. It uses
        // the placed entity's location; events without a player pass.
        if (off() || e.getPlayer() == null) return;
        if (stopSpawn(e.getPlayer(), e.getEntity().getLocation(), e)) return;
        if (!claims().can(e.getPlayer(), e.getEntity().getLocation(), FriendPerm.BUILD)) {
            e.setCancelled(true);
            claims().deny(e.getPlayer(), e.getEntity().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVehicle(VehicleDestroyEvent e) {
        if (off()) return;
        boolean spawn = claims().spawnContains(e.getVehicle().getLocation());
        // Uses the same rules as onHangingBreak. A player needs bypass in spawn or BUILD where a
        // claim exists, and non-player destruction is cancelled in any claim or in spawn.
        if (e.getAttacker() instanceof Player p) {
            if (spawn && !p.hasPermission("survivaltools.bypass")) {
                e.setCancelled(true); claims().denySpawn(p);
            } else if (!claims().can(p, e.getVehicle().getLocation(), FriendPerm.BUILD)
                    && claims().at(e.getVehicle().getLocation()) != null) {
                e.setCancelled(true); claims().deny(p, e.getVehicle().getLocation());
            }
        } else if (spawn || claims().at(e.getVehicle().getLocation()) != null) {
            e.setCancelled(true);
        }
    }

    // creeper, TNT, and anything else detonated — nothing inside a claim (or the spawn) may break.
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent e) {
        if (off()) return;
        e.blockList().removeIf(b -> claims().at(b.getLocation()) != null
                || claims().spawnContains(b.getLocation()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBlockExplode(BlockExplodeEvent e) {
        // Same filtering for block-caused explosions, such as beds or respawn anchors.
        if (off()) return;
        e.blockList().removeIf(b -> claims().at(b.getLocation()) != null
                || claims().spawnContains(b.getLocation()));
    }

    @EventHandler(ignoreCancelled = true)
    public void onSpawnMob(CreatureSpawnEvent e) {
        // Wherever spawnAllowsMobs says no, spawns are cancelled except plugin (CUSTOM), command
        // and spawn-egg spawns. Spawn-egg use by players is already gated through places() in
        // onInteract.
        if (off() || claims().spawnAllowsMobs(e.getLocation())) return;
        CreatureSpawnEvent.SpawnReason r = e.getSpawnReason();
        if (r == CreatureSpawnEvent.SpawnReason.CUSTOM || r == CreatureSpawnEvent.SpawnReason.COMMAND
                || r == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG) return;
        e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onChangeBlock(EntityChangeBlockEvent e) {
        // Falling blocks are exempt so sand and gravel can still land. Any other entity changing a
        // block inside a claim or spawn, such as an enderman taking one, is cancelled.
        if (off() || e.getEntity() instanceof FallingBlock) return;
        if (claims().at(e.getBlock().getLocation()) != null || claims().spawnContains(e.getBlock().getLocation())) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent e) {
        // When extending, blocks move the way the piston faces.
        guardPiston(e.getBlock(), e.getDirection(), e.getDirection(), e.getBlocks(), e);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent e) {
        // Sticky-piston retraction pulls blocks back toward THIS piston: getDirection is the way
        // they move, and the piston faces the opposite way.
        guardPiston(e.getBlock(), e.getDirection().getOppositeFace(), e.getDirection(), e.getBlocks(), e);
    }

    // Pistons may not move blocks across a claim or spawn boundary (either direction).
    private void guardPiston(Block piston, BlockFace facing, BlockFace movement,
                             List<Block> blocks, Cancellable e) {
        // Claims are compared with != and ==, so this relies on at() returning the same Claim
        // object for every location in one claim. Null on both sides means both spots are
        // unclaimed, which matches.
        if (off()) return;
        Claim pClaim = claims().at(piston.getLocation());
        // The block directly in front must share the piston's claim and spawn side even when
        // nothing moves. A piston cannot even extend its head across a boundary.
        Block front = piston.getRelative(facing);
        if (claims().at(front.getLocation()) != pClaim || crossesSpawn(piston.getLocation(), front.getLocation())) {
            e.setCancelled(true); return;
        }
        // Each moved block must sit in the piston's claim now and land in it after one step along
        // movement. For example, a piston in the wilderness pushing a block whose next position is
        // the first claimed block is cancelled.
        for (Block b : blocks) {
            if (claims().at(b.getLocation()) != pClaim
                    || claims().at(b.getRelative(movement).getLocation()) != pClaim
                    || crossesSpawn(b.getLocation(), b.getRelative(movement).getLocation())) {
                e.setCancelled(true); return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFlow(BlockFromToEvent e) {
        if (off()) return;
        // Flow is refused whenever the source and target lie in different claims or on different
        // spawn sides. Flow inside one claim, or within wilderness, passes.
        if (claims().at(e.getBlock().getLocation()) != claims().at(e.getToBlock().getLocation())
                || crossesSpawn(e.getBlock().getLocation(), e.getToBlock().getLocation())) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBurn(BlockBurnEvent e) {
        if (off()) return;
        // Blocks inside a claim or spawn never burn away.
        if (claims().at(e.getBlock().getLocation()) != null || claims().spawnContains(e.getBlock().getLocation())) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onSpread(BlockSpreadEvent e) {
        if (off()) return;
        // Only fire spreading is checked; grass, vines and mushrooms still spread. getBlock is the
        // block catching fire, so fire reaching in from outside is also stopped.
        if (e.getNewState().getType() == Material.FIRE
                && (claims().at(e.getBlock().getLocation()) != null || claims().spawnContains(e.getBlock().getLocation())))
            e.setCancelled(true); // fire may not spread inside a claim or the spawn
    }

    // Player ignitions inside a claim need build permission; ignitions without a player
    // can't happen inside a claim. The spawn needs the bypass permission.
    @EventHandler(ignoreCancelled = true)
    public void onIgnite(BlockIgniteEvent e) {
        if (off()) return;
        // In spawn every ignition without a bypassing player is cancelled, including lightning,
        // lava and fireballs. A player is told only when one caused it.
        if (claims().spawnContains(e.getBlock().getLocation())
                && (e.getPlayer() == null || !e.getPlayer().hasPermission("survivaltools.bypass"))) {
            e.setCancelled(true);
            if (e.getPlayer() != null) claims().denySpawn(e.getPlayer());
            return;
        }
        // Outside spawn and claims any ignition is allowed. Inside a claim only a player with
        // BUILD may ignite, and a refusal here sends no deny message.
        if (claims().at(e.getBlock().getLocation()) == null) return;
        Player p = e.getPlayer();
        if (p != null && claims().can(p, e.getBlock().getLocation(), FriendPerm.BUILD)) return;
        e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHopper(InventoryMoveItemEvent e) {
        if (off()) return;
        // A source with no block location is never checked.
        if (e.getSource().getLocation() == null) return;
        Claim src = claims().at(e.getSource().getLocation());
        // A destination without a location counts as unclaimed and outside spawn.
        Claim dst = e.getDestination().getLocation() == null ? null : claims().at(e.getDestination().getLocation());
        boolean srcSpawn = claims().spawnContains(e.getSource().getLocation());
        boolean dstSpawn = e.getDestination().getLocation() != null
                && claims().spawnContains(e.getDestination().getLocation());
        // Only moves out of a claimed or spawn inventory are checked, so feeding items from the
        // wilderness into a claim passes. For example, a wilderness hopper pulling from a claimed
        // chest has src = claim and dst = null, so it is cancelled.
        if (src == null && !srcSpawn) return;            // not a claimed/spawn inventory
        if (src != dst || srcSpawn != dstSpawn) e.setCancelled(true); // would cross a boundary
    }

    /** Announce entering a claim — to the player, and the online owner (friends aren't told). */
    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (off()) return;
        // Not ignoreCancelled, so cancelled moves still update standing.
        Location to = e.getTo();
        if (to == null) return;
        Player p = e.getPlayer();
        UUID uid = p.getUniqueId();
        Location from = e.getFrom();
        // within the same chunk the claim lookups are skipped once the player has a standing
        boolean sameChunk = from.getWorld() == to.getWorld()
                && (from.getBlockX() >> 4) == (to.getBlockX() >> 4)
                && (from.getBlockZ() >> 4) == (to.getBlockZ() >> 4);
        if (sameChunk && standing.containsKey(uid)) return;
        Claim comingTo = claims().at(to);
        UUID now = comingTo == null ? null : comingTo.id();
        // A player with no entry yet, for example just joined or after onQuit, counts as unseen
        // and is told about the claim they stand in. A null value means outside any claim but
        // still counts as seen.
        boolean seen = standing.containsKey(uid);
        // put both records the new claim and returns the old one. Leaving a claim stores null with
        // no message, so re-entering it later is announced again.
        UUID prev = standing.put(uid, now);
        if (comingTo == null) return;
        // Objects.equals tolerates null ids. Moving from claim A to claim B announces B, while
        // staying in A across chunks says nothing.
        if (seen && Objects.equals(prev, now)) return;
        String land = comingTo.land();
        if (comingTo.isOwner(uid)) {
            p.sendPlainMessage("You entered your " + land + ".");
        } else {
            p.sendPlainMessage("You entered " + comingTo.ownerName() + "'s " + land + ".");
            // getPlayer by UUID returns null when the owner is offline, so an offline owner gets
            // no message.
            Player online = plugin.getServer().getPlayer(comingTo.owner());
            if (online != null) online.sendPlainMessage(p.getName() + " entered your " + land + ".");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Runs even with claims off so the map drops players who leave. The claim service is also
        // asked to forget this player's notice state.
        claims().forgetNotice(e.getPlayer().getUniqueId());
        standing.remove(e.getPlayer().getUniqueId());
    }

    private boolean grave(Location loc) {
        // graves() may return null, and then no location counts as a grave.
        return plugin.graves() != null && plugin.graves().isGrave(loc);
    }

    /** Cancels the event and notifies the player if they may not edit the spawn here; true once denied. */
    private boolean stopSpawn(Player p, Location loc, Cancellable e) {
        // Callers return right after a true result, so the claim check and its message are skipped
        // after a spawn refusal.
        if (claims().canEditSpawn(p, loc)) return false;
        e.setCancelled(true);
        claims().denySpawn(p);
        return true;
    }

    private boolean crossesSpawn(Location a, Location b) {
        // True when exactly one of the two locations is inside spawn. Both inside or both outside
        // gives false.
        return claims().spawnContains(a) != claims().spawnContains(b);
    }

    private void stop(Player p, Block b, FriendPerm perm, PlayerInteractEvent e) {
        // Interaction version of the check-then-deny pattern, cancelling only the
        // PlayerInteractEvent.
        if (!claims().can(p, b.getLocation(), perm)) {
            e.setCancelled(true);
            claims().deny(p, b.getLocation());
        }
    }

    private static boolean isContainer(Block b) {
        // ender chests are personal, not claim-bound
        if (b.getType() == Material.ENDER_CHEST) return false;
        // jukebox/decorated pot/chiseled bookshelf hold items and always count as containers
        if (b.getType() == Material.JUKEBOX || b.getType() == Material.DECORATED_POT
                || b.getType() == Material.CHISELED_BOOKSHELF) return true;
        // A block state snapshot is taken only after the cheap material checks. The block must be
        // both an InventoryHolder and a BlockInventoryHolder.
        BlockState state = b.getState();
        return state instanceof InventoryHolder && state instanceof BlockInventoryHolder;
    }

    private static boolean isUsable(Material m) {
        // Blocks whose right-click uses or changes them without placing anything. These need USE,
        // and onInteract checks them only after containers.
        return Tag.DOORS.isTagged(m) || Tag.TRAPDOORS.isTagged(m) || Tag.FENCE_GATES.isTagged(m)
                || Tag.BUTTONS.isTagged(m) || Tag.PRESSURE_PLATES.isTagged(m) || Tag.BEDS.isTagged(m)
                || Tag.ANVIL.isTagged(m) || Tag.ALL_SIGNS.isTagged(m) || Tag.CAMPFIRES.isTagged(m)
                || Tag.CAULDRONS.isTagged(m)
                || m == Material.LEVER || m == Material.REPEATER || m == Material.COMPARATOR
                || m == Material.DAYLIGHT_DETECTOR || m == Material.NOTE_BLOCK
                || m == Material.CRAFTING_TABLE || m == Material.ENCHANTING_TABLE || m == Material.GRINDSTONE
                || m == Material.STONECUTTER || m == Material.LOOM || m == Material.CARTOGRAPHY_TABLE
                || m == Material.SMITHING_TABLE || m == Material.BEACON || m == Material.BELL
                || m == Material.RESPAWN_ANCHOR || m == Material.COMPOSTER || m == Material.FLOWER_POT;
    }

    /** Right-click items that create block-shaped things off a surface — build permission. */
    private static boolean places(Material m) {
        // Suffix matching covers every spawn egg, boat and raft material without listing each one,
        // such as COW_SPAWN_EGG, OAK_CHEST_BOAT and BAMBOO_RAFT.
        String n = m.name();
        return m == Material.WATER_BUCKET || m == Material.LAVA_BUCKET || m == Material.BUCKET
                || m == Material.FLINT_AND_STEEL || m == Material.FIRE_CHARGE
                || m == Material.BONE_MEAL || m == Material.ARMOR_STAND || m == Material.END_CRYSTAL
                || m == Material.PAINTING || m == Material.ITEM_FRAME || m == Material.GLOW_ITEM_FRAME
                || n.endsWith("_SPAWN_EGG") || n.endsWith("_BOAT") || n.endsWith("_RAFT");
    }

    private static Player attacker(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player p) return p;
        // Projectiles from skeletons or dispensers have a non-player shooter and give null. In
        // onDamage that skips the player checks, except for hanging entities and armor stands,
        // which are then cancelled.
        if (e.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) return p;
        return null;
    }
}
