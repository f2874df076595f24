/* Stand-in for the Paper API: a player dying, with the drops and experience. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Fired when a player dies. */
public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int droppedExp;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp) {
        super(player);
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    /** The player who died. */
    @Override public Player getEntity() { return (Player) super.getEntity(); }
    /** The items that will drop; the live list the caller passed in. */
    public List<ItemStack> getDrops() { return drops; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int droppedExp) { this.droppedExp = droppedExp; }
}
