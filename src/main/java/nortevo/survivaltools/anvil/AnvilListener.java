/*
 * When the anvil setting is on, lifts the anvil "Too Expensive!" limit up to a configured cap.
 * Opening an anvil sets the view's maximum repair cost to the cap plus one. Preparing a result
 * lowers the cost to the cap and raises the maximum to cap plus one if needed. The same clamp runs
 * again one tick later on the player's open anvil view.
 */
package nortevo.survivaltools.anvil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** "Too Expensive!" handling for anvils.
 *
 *  Two layers:
 *   - onOpen: every anvil view that opens gets a maximum repair cost one above the configured cap.
 *   - onPrepare + a next-tick pass: the repair cost is capped at the configured maximum and the view's
 *     maximum is raised to match, once during the event and again on the next tick.
 */
public final class AnvilListener implements Listener {

    private final SurvivalToolsPlugin plugin;

    public AnvilListener(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent e) {
        if (!plugin.settings().anvil() || !(e.getView() instanceof AnvilView av)) return;
        // One above the cap keeps a cost clamped to exactly the cap under the limit, e.g. cap 39
        // gives maximum 40.
        av.setMaximumRepairCost(plugin.settings().anvilMaxCost() + 1);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareAnvilEvent e) {
        if (!plugin.settings().anvil()) return;
        ItemStack result = e.getResult();
        // With no result there is no cost to adjust.
        if (result == null || result.getType().isAir()) return;
        AnvilView view = e.getView();
        final int max = plugin.settings().anvilMaxCost();
        final int limit = max + 1;
        // For example, with max 39 a computed cost of 55 becomes 39, while a cost of 30 is left
        // alone.
        if (view.getRepairCost() > max) view.setRepairCost(max);
        // This only raises the maximum; a higher value already on the view is kept.
        if (view.getMaximumRepairCost() < limit) view.setMaximumRepairCost(limit);
        if (e.getView().getPlayer() instanceof Player p) {
            // Re-applies the clamp after this handler returns, so later changes to the view within
            // the tick are capped again.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have left during the tick's wait.
                if (!p.isOnline()) return;
                InventoryView open = p.getOpenInventory();
                // The player may have closed the anvil or opened something else; only an anvil
                // view is touched.
                if (open instanceof AnvilView av) {
                    if (av.getRepairCost() > max) av.setRepairCost(max);
                    if (av.getMaximumRepairCost() < limit) av.setMaximumRepairCost(limit);
                }
            });
        }
    }
}
