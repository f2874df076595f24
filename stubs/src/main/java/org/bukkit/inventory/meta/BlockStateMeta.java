/* Stand-in for the Paper API: the meta of a shulker box item, holding a block state with the box's contents. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;

/**
 * Only shulker boxes fit this stub: setBlockState casts to ShulkerBox, so any other block state
 * throws ClassCastException, whereas Paper's BlockStateMeta also serves other block-entity items.
 */
public final class BlockStateMeta extends ItemMeta {
    private final Material type;
    private ShulkerBox state;

    public BlockStateMeta(Material type) { this.type = type; }

    public boolean hasBlockState() { return state != null && !state.getInventory().isEmpty(); }

    /** A copy of the box's state, empty when none was set. */
    public BlockState getBlockState() { return state == null ? new ShulkerBox(type) : state.copy(); }

    public void setBlockState(BlockState blockState) { state = ((ShulkerBox) blockState).copy(); }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state == null ? null : state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof BlockStateMeta other
                && java.util.Arrays.equals(contents(), other.contents());
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), type); }

    @Override
    public String toString() {
        String own = super.toString();
        if (!hasBlockState()) return own;
        List<String> held = java.util.Arrays.stream(contents()).filter(Objects::nonNull).map(ItemStack::toString).toList();
        return own + (own.isEmpty() ? "" : " ") + "holding " + held;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (hasBlockState()) map.put("contents", ItemStack.serializeAll(contents()));
        return map;
    }

    @Override
    public void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (!(map.get("contents") instanceof List<?> stored)) return;
        state = new ShulkerBox(type);
        for (int slot = 0; slot < stored.size() && slot < 27; slot++) {
            if (stored.get(slot) instanceof Map<?, ?> item) state.getInventory().setItem(slot, ItemStack.deserialize(item));
        }
    }

    private ItemStack[] contents() { return state == null ? new ItemStack[27] : state.getInventory().getContents(); }
}
