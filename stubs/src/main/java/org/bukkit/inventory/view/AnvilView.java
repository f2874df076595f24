/* Stand-in for the Paper API: an open anvil with its repair cost and the most it may cost. */
package org.bukkit.inventory.view;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class AnvilView extends InventoryView {
    private int repairCost;
    private int maximumRepairCost = 40;

    public AnvilView(Player player, Inventory top) { super(player, top); }

    public int getRepairCost() { return repairCost; }
    public void setRepairCost(int cost) { repairCost = cost; }
    public int getMaximumRepairCost() { return maximumRepairCost; }
    public void setMaximumRepairCost(int cost) { maximumRepairCost = cost; }
}
