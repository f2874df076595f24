/*
 * Stand-in for the Paper API: one block of a world, keeping its type, data and state (a
 * container's inventory, a custom name, sign lines and wax). Two chest halves marked LEFT and
 * RIGHT beside each other, facing the same way, share one 54-slot inventory.
 */
package org.bukkit.block;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Block {
    private final World world;
    private final int x, y, z;
    private BlockData data = Material.AIR.createBlockData();
    private Inventory inventory;
    private Component customName;
    private Component[] lines = new Component[4];
    private boolean waxed;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return data.getMaterial(); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }

    public void setType(Material type) { setType(type, true); }

    /** A new block of that type: default data and an empty state. */
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored, so no neighbours update as they would on a Paper server.
        data = type.createBlockData();
        inventory = null;
        customName = null;
        lines = new Component[4];
        waxed = false;
    }

    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData blockData) { setBlockData(blockData, true); }

    public void setBlockData(BlockData blockData, boolean applyPhysics) {
        if (blockData.getMaterial() != getType()) setType(blockData.getMaterial(), applyPhysics);
        data = blockData.clone();
    }

    /** Air, fluids and fire give way to a placed block. */
    public boolean isReplaceable() {
        Material type = getType();
        // This is narrower than Paper, which also lets grass, vines, snow layers and similar
        // blocks give way.
        return type.isAir() || type == Material.WATER || type == Material.LAVA || type == Material.FIRE || type == Material.SOUL_FIRE;
    }

    public BlockState getState() {
        // Only these four materials get a specific state; Paper also gives other signs, other
        // shulker box colours and lecterns their own state types.
        return switch (getType()) {
            case CHEST, TRAPPED_CHEST -> new Chest(this);
            case SHULKER_BOX -> new ShulkerBox(this);
            case OAK_SIGN -> new Sign(this);
            default -> new BlockState(this);
        };
    }

    /** The container's inventory; null for blocks that hold none. */
    public Inventory inventory() {
        boolean chest = getType() == Material.CHEST || getType() == Material.TRAPPED_CHEST;
        if (!chest && getType() != Material.SHULKER_BOX) return null;
        Block partner = chest ? partner() : null;
        if (partner != null) {
            if (inventory instanceof DoubleChestInventory shared && partner.inventory == shared) return shared;
            boolean left = ((org.bukkit.block.data.type.Chest) data).getType() == org.bukkit.block.data.type.Chest.Type.LEFT;
            DoubleChestInventory shared = left ? new DoubleChestInventory(this, partner, inventory, partner.inventory)
                    : new DoubleChestInventory(partner, this, partner.inventory, inventory);
            inventory = partner.inventory = shared;
            return shared;
        }
        if (inventory == null || inventory.getSize() != 27) inventory = half(inventory);
        return inventory;
    }

    private Inventory half(Inventory old) {
        Inventory single = new Inventory(this, 27, getType() == Material.SHULKER_BOX ? InventoryType.SHULKER_BOX : InventoryType.CHEST);
        if (old instanceof DoubleChestInventory shared) {
            ItemStack[] all = shared.getContents();
            single.setContents(Arrays.copyOfRange(all, shared.leftSide() == this ? 0 : 27, shared.leftSide() == this ? 27 : 54));
        }
        return single;
    }

    /** The other half of a double chest, when it stands where this half's type points and matches it. */
    private Block partner() {
        if (!(data instanceof org.bukkit.block.data.type.Chest half) || half.getType() == org.bukkit.block.data.type.Chest.Type.SINGLE) return null;
        boolean left = half.getType() == org.bukkit.block.data.type.Chest.Type.LEFT;
        Block other = getRelative(turn(half.getFacing(), left));
        return other.getType() == getType() && other.data instanceof org.bukkit.block.data.type.Chest otherHalf
                && otherHalf.getFacing() == half.getFacing() && otherHalf.getType() != half.getType()
                && otherHalf.getType() != org.bukkit.block.data.type.Chest.Type.SINGLE ? other : null;
    }

    private static BlockFace turn(BlockFace facing, boolean clockwise) {
        BlockFace cw = switch (facing) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            default -> BlockFace.NORTH;
        };
        return clockwise ? cw : cw.getOppositeFace();
    }

    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public Component[] lines() { return lines.clone(); }
    public void lines(Component[] text) { lines = text.clone(); }
    public boolean waxed() { return waxed; }
    public void waxed(boolean value) { waxed = value; }

    @Override
    public String toString() { return data.getAsString() + " at " + world.getName() + " " + x + " " + y + " " + z; }
}
