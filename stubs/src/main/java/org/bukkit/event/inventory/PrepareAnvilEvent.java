/* Stand-in for the Paper API: an anvil working out its result for the items put in. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

/** Fired when an anvil's result is computed; the result and the view's costs may be changed. */
public class PrepareAnvilEvent extends InventoryEvent {
    private final ItemStack result;

    public PrepareAnvilEvent(AnvilView view, ItemStack result) { super(view); this.result = result; }

    /** The anvil view. */
    @Override public AnvilView getView() { return (AnvilView) super.getView(); }
    /** The result item, or null when there is none. */
    public ItemStack getResult() { return result; }
}
