/*
 * Builds experience bottles that carry a point amount in their persistent data, and reads that
 * amount back. create stores the amount under pointsKey and shows it formatted in the lore. points
 * reads the same key, so bottles made earlier read as 0 if the key changes.
 */
package nortevo.survivaltools.exp;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import nortevo.survivaltools.SurvivalToolsPlugin;

/**
 * The item /take exp hands out: an experience bottle with its points stored on
 * the item itself.
 */
public final class ExpBottle {

    private final NamespacedKey pointsKey;

    public ExpBottle(SurvivalToolsPlugin plugin) {
        // Namespaced by the plugin, so data other plugins put on the item cannot collide with it.
        this.pointsKey = new NamespacedKey(plugin, "exp_points");
    }

    /** Builds a bottle carrying points amount of experience. */
    public ItemStack create(int points) {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        String amount = format(points);
        meta.displayName(Component.text("Experience Bottle", NamedTextColor.GREEN));
        meta.lore(List.of(
            Component.text(amount + " experience", NamedTextColor.GRAY),
            Component.text("Right-click to use it.", NamedTextColor.GRAY)));
        // The lore is only for display; points reads this stored integer, never the text.
        meta.getPersistentDataContainer().set(pointsKey, PersistentDataType.INTEGER, points);
        item.setItemMeta(meta);
        return item;
    }

    /** The points on a bottle, or 0 if this is not one of ours. */
    public int points(ItemStack item) {
        if (item == null || item.getType() != Material.EXPERIENCE_BOTTLE || !item.hasItemMeta()) {
            return 0;
        }
        Integer stored = item.getItemMeta().getPersistentDataContainer()
            .get(pointsKey, PersistentDataType.INTEGER);
        // Returns 0 for a plain bottle, one without the key, or a stored value below 1, so callers
        // can treat 0 as not one of these bottles.
        return stored == null || stored < 1 ? 0 : stored;
    }

    /** The number with a comma every three digits: 1,525,321. */
    static String format(int points) {
        String digits = Integer.toString(points);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Puts a comma before each digit whose remaining count is a multiple of three. For
            // 1525321 (length 7), commas land before indices 1 and 4.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                builder.append(',');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }
}
