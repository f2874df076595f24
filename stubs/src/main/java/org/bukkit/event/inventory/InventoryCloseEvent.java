/* Stand-in for the Paper API: a player closing an inventory view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/** Fired when a player closes an inventory view. */
public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) { super(view); }

    /** The player closing it: the view's player. */
    public HumanEntity getPlayer() { return getView().getPlayer(); }
}
