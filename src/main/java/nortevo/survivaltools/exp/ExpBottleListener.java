/*
 * Makes the bottles /take exp hands out usable: a right-click with one, in the air or on a block,
 * gives its stored points back to the player and uses up one bottle, instead of throwing it. A
 * plain experience bottle reads as 0 points and is left to the game, which throws it as usual.
 */
package nortevo.survivaltools.exp;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** Right-click with an experience bottle from /take exp to get its points back. */
public final class ExpBottleListener implements Listener {

    private final ExpBottle bottles;

    public ExpBottleListener(SurvivalToolsPlugin plugin) {
        this.bottles = new ExpBottle(plugin);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack bottle = event.getItem();
        int points = bottles.points(bottle);
        if (points < 1) {
            return;
        }
        // Denying the item keeps the bottle from being thrown, and the clicked block does not react.
        event.setUseItemInHand(Event.Result.DENY);
        event.setUseInteractedBlock(Event.Result.DENY);
        bottle.setAmount(bottle.getAmount() - 1);
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            event.getPlayer().getInventory().setItemInOffHand(bottle);
        } else {
            event.getPlayer().getInventory().setItemInMainHand(bottle);
        }
        event.getPlayer().giveExp(points, false);
    }
}
