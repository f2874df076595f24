/* Stand-in for the Paper API: the materials the plug-in names, and the few the console's jobs need. */
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.SimpleBlockData;

public enum Material {
    AIR, WATER, LAVA, FIRE, SOUL_FIRE, DIRT, STONE, COBBLESTONE, GLOWSTONE, BARRIER,
    CHEST, TRAPPED_CHEST, ENDER_CHEST, SHULKER_BOX(1), JUKEBOX, DECORATED_POT, CHISELED_BOOKSHELF,
    OAK_DOOR, OAK_FENCE_GATE, ANVIL, OAK_SIGN(16), LEVER, REPEATER, COMPARATOR, DAYLIGHT_DETECTOR,
    NOTE_BLOCK, CRAFTING_TABLE, ENCHANTING_TABLE, GRINDSTONE, STONECUTTER, LOOM, CARTOGRAPHY_TABLE,
    SMITHING_TABLE, BEACON, BELL, RESPAWN_ANCHOR, COMPOSTER, FLOWER_POT, PLAYER_HEAD,
    WATER_BUCKET(1, false), LAVA_BUCKET(1, false), BUCKET(16, false), FLINT_AND_STEEL(1, false),
    FIRE_CHARGE(64, false), BONE_MEAL(64, false), ARMOR_STAND(16, false), END_CRYSTAL(64, false),
    PAINTING(64, false), ITEM_FRAME(64, false), GLOW_ITEM_FRAME(64, false),
    EXPERIENCE_BOTTLE(64, false), MAP(64, false), FILLED_MAP(64, false), CLOCK(64, false),
    COMPASS(64, false), RECOVERY_COMPASS(64, false), EMERALD(64, false), LIME_DYE(64, false),
    GRAY_DYE(64, false), WRITABLE_BOOK(1, false), ARROW(64, false), PAPER(64, false);

    private final int maxStack;
    private final boolean block;

    Material() { this(64); }
    Material(int maxStack) { this(maxStack, true); }
    Material(int maxStack, boolean block) { this.maxStack = maxStack; this.block = block; }

    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStack; }
    public BlockData createBlockData() { return SimpleBlockData.of(this); }
}
