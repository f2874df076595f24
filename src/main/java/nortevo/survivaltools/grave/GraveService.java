/*
 * Tracks death graves as chest blocks placed in the world, backed by graves.yml in the plugin data
 * folder. create finds free space near a death point, builds a single or double chest with an
 * optional sign above it, fills it, and records a Grave. Two in-memory maps are shared by every
 * method: graves by id, and a block-position index that points chest halves and sign blocks back
 * to their grave id, so at and isGrave can answer for any of those blocks. Every change to the set
 * of graves or their contents ends with store, which rewrites the whole file from memory; load
 * must run first to rebuild both maps.
 */
package nortevo.survivaltools.grave;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.sign.Side;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import nortevo.survivaltools.FeatureFiles;
import nortevo.survivaltools.SurvivalToolsPlugin;

public final class GraveService {
    private final SurvivalToolsPlugin plugin;
    /**
     * Grave records keyed by id; insertion order is kept, so store writes them in load and
     * creation order.
     */
    private final Map<String, Grave> graves = new LinkedHashMap<>();
    /**
     * Position key from key(...) to grave id, holding one entry per chest half and per sign; index
     * and unindex keep it in step with graves.
     */
    private final Map<String, String> blocks = new LinkedHashMap<>();

    public GraveService(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Both maps are cleared first, so a reload never keeps graves that have since left the
        // file, and a missing file or section leaves no graves at all.
        graves.clear();
        blocks.clear();
        File file = file();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = yaml.getConfigurationSection("graves");
        if (section == null) {
            return;
        }
        // One timestamp is shared by every row migrated in this pass, so such graves all tie in
        // ownedBy's ordering.
        long migrationTime = System.currentTimeMillis();
        boolean migrated = false;
        for (String id : section.getKeys(false)) {
            ConfigurationSection row = section.getConfigurationSection(id);
            if (row == null) {
                continue;
            }
            try {
                long savedTime = row.getLong("created-at");
                // A saved time of zero or less, including an absent key, counts as unset.
                long createdAt = savedTime > 0L ? savedTime : migrationTime;
                Grave grave = read(id, row, createdAt);
                graves.put(id, grave);
                index(grave);
                // Older entries without a creation time get the load time written back.
                if (savedTime <= 0L) {
                    // Written into the loaded YAML itself, so the single save below keeps every
                    // other row exactly as read.
                    row.set("created-at", createdAt);
                    migrated = true;
                }
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("Skipped a broken grave in graves.yml: " + id);
            }
        }
        if (migrated) {
            save(yaml);
        }
    }

    public boolean isGrave(Location location) {
        // True for sign blocks as well as chest halves, since index records all of them.
        return location != null && location.getWorld() != null && blocks.containsKey(key(location));
    }

    public Grave at(Location location) {
        if (location == null || location.getWorld() == null) {
            return null;
        }
        String id = blocks.get(key(location));
        return id == null ? null : graves.get(id);
    }

    Grave find(String id) {
        return graves.get(id);
    }

    /**
     * Newest first: sorted by creation time descending, so a grave made later comes before one
     * made earlier.
     */
    List<Grave> ownedBy(UUID owner) {
        return graves.values().stream()
                .filter(grave -> grave.owner().equals(owner))
                .sorted(Comparator.comparingLong((Grave grave) -> grave.lock().createdAt()).reversed())
                .toList();
    }

    Grave create(Player player, Location death, List<ItemStack> items, int xp) {
        Spot spot = find(death);
        if (spot == null) {
            return null;
        }
        String text = player.getName() + "'s grave";
        // Tells which half each block becomes. Example: facing NORTH, leftOf gives WEST; if the
        // secondary is west of the primary this is false, so the primary becomes RIGHT and the
        // secondary LEFT.
        boolean primaryLeft = spot.secondary == null
                || !spot.primary.getRelative(leftOf(spot.facing)).equals(spot.secondary);
        placeChest(spot.primary, spot.facing, spot.primaryWater,
                spot.secondary == null ? Chest.Type.SINGLE : primaryLeft ? Chest.Type.LEFT : Chest.Type.RIGHT);
        if (spot.secondary != null) {
            placeChest(spot.secondary, spot.facing, spot.secondaryWater,
                    primaryLeft ? Chest.Type.RIGHT : Chest.Type.LEFT);
        }
        nameChest(spot.primary, text);
        if (spot.secondary != null) {
            nameChest(spot.secondary, text);
        }
        Inventory inventory = chestInventory(spot.primary);
        // No chest state means nothing can be stored, so the just-placed blocks are turned back to
        // air and no grave is recorded.
        if (inventory == null) {
            spot.primary.setType(Material.AIR, false);
            if (spot.secondary != null) {
                spot.secondary.setType(Material.AIR, false);
            }
            return null;
        }
        List<ItemStack> stored = new ArrayList<>();
        for (ItemStack item : items) {
            // Nulls, air and empty stacks are skipped and the rest cloned, so the caller's list is
            // never changed.
            if (item != null && !item.getType().isAir() && item.getAmount() >= 1) {
                stored.add(item.clone());
            }
        }
        if (!stored.isEmpty()) {
            Map<Integer, ItemStack> leftover = inventory.addItem(stored.toArray(ItemStack[]::new));
            for (ItemStack stack : leftover.values()) {
                // Whatever does not fit is dropped at the centre of the primary block, half a
                // block in on each axis.
                death.getWorld().dropItemNaturally(spot.primary.getLocation().add(0.5, 0.5, 0.5), stack);
            }
            stored.clear();
            // The saved list is read back from the chest after insertion, so it matches how the
            // chest merged the stacks rather than the input list.
            for (ItemStack stack : inventory.getContents()) {
                if (stack != null && !stack.getType().isAir() && stack.getAmount() > 0) {
                    stored.add(stack.clone());
                }
            }
        }
        // May return null, in which case the grave has no sign coordinates and none is indexed.
        Block sign = placeSign(spot, player.getName(), death);
        Grave grave = new Grave(
                UUID.randomUUID().toString(),
                player.getUniqueId(),
                player.getName(),
                System.currentTimeMillis(),
                spot.primary.getWorld().getName(),
                spot.primary.getX(),
                spot.primary.getY(),
                spot.primary.getZ(),
                spot.secondary == null ? null : spot.secondary.getX(),
                spot.secondary == null ? null : spot.secondary.getY(),
                spot.secondary == null ? null : spot.secondary.getZ(),
                sign == null ? null : sign.getX(),
                sign == null ? null : sign.getY(),
                sign == null ? null : sign.getZ(),
                Math.max(0, xp),
                false,
                stored);
        graves.put(grave.id(), grave);
        index(grave);
        // A failed save is only logged: the grave stays in memory and in the world and is written
        // by the next successful store.
        if (!store()) {
            plugin.getLogger().warning("Could not save graves.yml. The grave is still in the world.");
        }
        return grave;
    }

    public void giveXp(Player player, Grave grave) {
        if (!grave.allows(player) || !grave.hasUnclaimedXp()) {
            return;
        }
        // The flag is set before experience is granted, so a second call stops at the guard above.
        grave.xpGiven(true);
        player.giveExp(grave.xp(), false);
        store();
        player.sendPlainMessage("You got your experience back.");
    }

    /**
     * Replaces the grave's saved item list with a snapshot of the inventory's non-empty stacks,
     * then saves.
     */
    public void keepContents(Grave grave, Inventory inventory) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && !stack.getType().isAir() && stack.getAmount() > 0) {
                items.add(stack.clone());
            }
        }
        grave.items(items);
        store();
    }

    /**
     * True when every slot is null, air or a stack with an amount of zero or less.
     */
    public boolean empty(Inventory inventory) {
        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && !stack.getType().isAir() && stack.getAmount() > 0) {
                return false;
            }
        }
        return true;
    }

    public void remove(Grave grave) {
        // An id that is not registered returns here, so a repeated call touches neither the world
        // nor the file.
        if (graves.remove(grave.id()) == null) {
            return;
        }
        unindex(grave);
        World world = plugin.getServer().getWorld(grave.world());
        // If the world is not loaded, only the record and the file change and the blocks stay
        // where they are.
        if (world != null) {
            clearChest(world.getBlockAt(grave.x(), grave.y(), grave.z()));
            if (grave.x2() != null && grave.y2() != null && grave.z2() != null) {
                clearChest(world.getBlockAt(grave.x2(), grave.y2(), grave.z2()));
            }
            if (grave.signX() != null && grave.signY() != null && grave.signZ() != null) {
                Block sign = world.getBlockAt(grave.signX(), grave.signY(), grave.signZ());
                // Any block type whose name contains SIGN is removed; anything else now at that
                // spot is left alone.
                if (sign.getType().name().contains("SIGN")) {
                    sign.setType(Material.AIR, false);
                }
            }
        }
        store();
    }

    private void clearChest(Block block) {
        // The inventory is emptied first; the block is then removed only if it is still a chest or
        // trapped chest, so a different block placed there since is kept.
        if (block.getState() instanceof org.bukkit.block.Chest chest) {
            chest.getInventory().clear();
        }
        if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
            block.setType(Material.AIR, false);
        }
    }

    private Spot find(Location death) {
        World world = death.getWorld();
        if (world == null) {
            return null;
        }
        int x = death.getBlockX();
        // Clamped so the chest stays at least two below the world's max height, leaving room for
        // the sign above. Example: max height 320 and death at Y 330 gives y = 318.
        int y = Math.max(world.getMinHeight(), Math.min(death.getBlockY(), world.getMaxHeight() - 2));
        int z = death.getBlockZ();
        BlockFace[] faces = {BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH, BlockFace.SOUTH};
        // Searches three layers upward and a 7 by 7 square around the death column; the first
        // match in scan order wins, starting at the dx = -3, dz = -3 corner, so it is not always
        // the nearest block.
        for (int dy = 0; dy <= 2; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int by = y + dy;
                    // Keeps the chest below max height minus one. With max height 320 and y = 318,
                    // only by = 318 is tried; 319 and 320 are skipped.
                    if (by < world.getMinHeight() || by >= world.getMaxHeight() - 1) {
                        continue;
                    }
                    Block primary = world.getBlockAt(x + dx, by, z + dz);
                    for (BlockFace face : faces) {
                        Block secondary = primary.getRelative(face);
                        // A pair lying east to west faces north and a pair lying north to south
                        // faces east, so both halves sit side by side across the facing.
                        BlockFace facing = face == BlockFace.EAST || face == BlockFace.WEST
                                ? BlockFace.NORTH : BlockFace.EAST;
                        if (chestSpot(primary, face) && chestSpot(secondary, face.getOppositeFace())) {
                            return new Spot(primary, secondary, facing, primary.getType() == Material.WATER,
                                    secondary.getType() == Material.WATER);
                        }
                    }
                }
            }
        }
        // Runs only when no double spot was found anywhere in the area; a single chest gets facing
        // NORTH.
        for (int dy = 0; dy <= 2; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int by = y + dy;
                    if (by < world.getMinHeight() || by >= world.getMaxHeight() - 1) {
                        continue;
                    }
                    Block primary = world.getBlockAt(x + dx, by, z + dz);
                    if (chestSpot(primary, null)) {
                        return new Spot(primary, null, BlockFace.NORTH,
                                primary.getType() == Material.WATER, false);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rejects a block that cannot be replaced, or that has a chest or trapped chest beside it on
     * any horizontal side except the one toward its own partner; partner null checks all four
     * sides.
     */
    private boolean chestSpot(Block block, BlockFace partner) {
        if (!canReplace(block)) {
            return false;
        }
        for (BlockFace face : new BlockFace[]{BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH, BlockFace.SOUTH}) {
            if (face == partner) {
                continue;
            }
            Material type = block.getRelative(face).getType();
            if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
                return false;
            }
        }
        return true;
    }

    private boolean canReplace(Block block) {
        Material type = block.getType();
        // Lava and fire are refused before isReplaceable is asked, and so are blocks already in
        // the grave index, including grave signs.
        if (type == Material.LAVA || type == Material.FIRE || type == Material.SOUL_FIRE) {
            return false;
        }
        if (isGrave(block.getLocation())) {
            return false;
        }
        return block.isReplaceable();
    }

    private void placeChest(Block block, BlockFace facing, boolean water, Chest.Type type) {
        // Physics is off for both writes; facing, half type and the waterlogged flag from the
        // replaced water are set on the new chest data.
        block.setType(Material.CHEST, false);
        if (block.getBlockData() instanceof Chest data) {
            data.setFacing(facing);
            data.setType(type);
            data.setWaterlogged(water);
            block.setBlockData(data, false);
        }
    }

    /**
     * Returns the side to the left when looking along facing; NORTH and any other face fall to the
     * default, WEST.
     */
    private static BlockFace leftOf(BlockFace facing) {
        return switch (facing) {
            case SOUTH -> BlockFace.EAST;
            case EAST -> BlockFace.NORTH;
            case WEST -> BlockFace.SOUTH;
            default -> BlockFace.WEST;
        };
    }

    private void nameChest(Block block, String text) {
        if (block.getState() instanceof org.bukkit.block.Chest chest) {
            chest.customName(Component.text(text));
            chest.update(true, false);
        }
    }

    private Inventory chestInventory(Block block) {
        if (block.getState() instanceof org.bukkit.block.Chest chest) {
            return chest.getInventory();
        }
        return null;
    }

    private Block placeSign(Spot spot, String name, Location death) {
        // The sign goes only onto the primary's top, and only into air; if it cannot be placed
        // there, the grave simply has no sign.
        Block above = spot.primary.getRelative(BlockFace.UP);
        if (spot.secondary != null && above.getLocation().equals(spot.secondary.getLocation())) {
            return null;
        }
        if (!above.getType().isAir()) {
            return null;
        }
        above.setType(Material.OAK_SIGN, false);
        // If the block did not become a sign state, it is turned back to air so no bare sign is
        // left behind.
        if (!(above.getState() instanceof Sign sign)) {
            above.setType(Material.AIR, false);
            return null;
        }
        sign.getSide(Side.FRONT).line(0, Component.text(name));
        sign.getSide(Side.FRONT).line(1, Component.text("died here"));
        sign.getSide(Side.FRONT).line(2, Component.text(
                death.getBlockX() + ", " + death.getBlockY() + ", " + death.getBlockZ()));
        // Waxing keeps players from editing the sign text.
        sign.setWaxed(true);
        sign.update(true, false);
        return above;
    }

    private Grave read(String id, ConfigurationSection row, long createdAt) {
        // A missing or malformed owner makes UUID.fromString throw IllegalArgumentException, which
        // load catches to skip the row.
        UUID owner = UUID.fromString(row.getString("owner", ""));
        String name = row.getString("name", "Someone");
        String world = row.getString("world", "");
        if (world.isEmpty()) {
            throw new IllegalArgumentException("world");
        }
        List<ItemStack> items = new ArrayList<>();
        List<?> raw = row.getList("items");
        if (raw != null) {
            for (Object object : raw) {
                // Entries that are not ItemStacks, and air stacks, are dropped silently.
                if (object instanceof ItemStack stack && !stack.getType().isAir()) {
                    items.add(stack);
                }
            }
        }
        return new Grave(id, owner, name, createdAt, world,
                row.getInt("x"), row.getInt("y"), row.getInt("z"),
                row.contains("x2") ? row.getInt("x2") : null,
                row.contains("y2") ? row.getInt("y2") : null,
                row.contains("z2") ? row.getInt("z2") : null,
                row.contains("sign-x") ? row.getInt("sign-x") : null,
                row.contains("sign-y") ? row.getInt("sign-y") : null,
                row.contains("sign-z") ? row.getInt("sign-z") : null,
                Math.max(0, row.getInt("xp")), row.getBoolean("xp-given"), items);
    }

    private boolean store() {
        // Builds a fresh document from memory each time, so graves removed from the map disappear
        // from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of("Graves created when a player dies."
                + " The chest in the world holds the items."));
        for (Grave grave : graves.values()) {
            String path = "graves." + grave.id();
            yaml.set(path + ".owner", grave.owner().toString());
            yaml.set(path + ".name", grave.ownerName());
            yaml.set(path + ".created-at", grave.lock().createdAt());
            yaml.set(path + ".world", grave.world());
            yaml.set(path + ".x", grave.x());
            yaml.set(path + ".y", grave.y());
            yaml.set(path + ".z", grave.z());
            if (grave.x2() != null && grave.y2() != null && grave.z2() != null) {
                yaml.set(path + ".x2", grave.x2());
                yaml.set(path + ".y2", grave.y2());
                yaml.set(path + ".z2", grave.z2());
            }
            if (grave.signX() != null && grave.signY() != null && grave.signZ() != null) {
                yaml.set(path + ".sign-x", grave.signX());
                yaml.set(path + ".sign-y", grave.signY());
                yaml.set(path + ".sign-z", grave.signZ());
            }
            yaml.set(path + ".xp", grave.xp());
            yaml.set(path + ".xp-given", grave.xpGiven());
            yaml.set(path + ".items", grave.items());
        }
        return save(yaml);
    }

    private boolean save(YamlConfiguration yaml) {
        try {
            // Any IOException is logged and reported as false rather than thrown, so callers can
            // go on with the in-memory state.
            FeatureFiles.saveAtomically(file(), yaml);
            return true;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save graves.yml: " + exception.getMessage());
            return false;
        }
    }

    private void index(Grave grave) {
        blocks.put(key(grave.world(), grave.x(), grave.y(), grave.z()), grave.id());
        if (grave.x2() != null && grave.y2() != null && grave.z2() != null) {
            blocks.put(key(grave.world(), grave.x2(), grave.y2(), grave.z2()), grave.id());
        }
        if (grave.signX() != null && grave.signY() != null && grave.signZ() != null) {
            blocks.put(key(grave.world(), grave.signX(), grave.signY(), grave.signZ()), grave.id());
        }
    }

    private void unindex(Grave grave) {
        blocks.remove(key(grave.world(), grave.x(), grave.y(), grave.z()));
        if (grave.x2() != null && grave.y2() != null && grave.z2() != null) {
            blocks.remove(key(grave.world(), grave.x2(), grave.y2(), grave.z2()));
        }
        if (grave.signX() != null && grave.signY() != null && grave.signZ() != null) {
            blocks.remove(key(grave.world(), grave.signX(), grave.signY(), grave.signZ()));
        }
    }

    private File file() {
        return new File(plugin.getDataFolder(), "graves.yml");
    }

    private static String key(Location location) {
        return key(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    private static String key(String world, int x, int y, int z) {
        // Commas are stripped from the world name so they cannot clash with the separators.
        // Example: world my,world at 1, 64, -2 gives myworld,1,64,-2.
        return world.replace(",", "") + "," + x + "," + y + "," + z;
    }

    /**
     * A chosen place: secondary is null for a single chest, and each water flag records whether
     * that block was water before the chest was placed.
     */
    private record Spot(Block primary, Block secondary, BlockFace facing,
                        boolean primaryWater, boolean secondaryWater) {
    }
}
