/* Stand-in for the Paper API: a player clicking a block or the air, or stepping on a block. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player interacts. Use of the held item and of the clicked block are allowed or
 * denied separately; both start at DEFAULT. The event counts as cancelled when block use is
 * denied, and setCancelled sets both at once.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final BlockFace face;
    private final EquipmentSlot hand;
    private Result useItem = Result.DEFAULT;
    private Result useBlock = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, BlockFace face, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        this.face = face;
        this.hand = hand;
    }

    public Action getAction() { return action; }
    /** The item in the acting hand, or null. */
    public ItemStack getItem() { return item; }
    /** The block clicked or stepped on, or null for clicks into air. */
    public Block getClickedBlock() { return clicked; }
    /** The clicked face of the block, or null. */
    public BlockFace getBlockFace() { return face; }
    /** The hand that acted, or null for stepping on a block. */
    public EquipmentSlot getHand() { return hand; }

    public Result useItemInHand() { return useItem; }
    public void setUseItemInHand(Result result) { useItem = result; }
    public Result useInteractedBlock() { return useBlock; }
    public void setUseInteractedBlock(Result result) { useBlock = result; }

    @Override public boolean isCancelled() { return useBlock == Result.DENY; }
    @Override public void setCancelled(boolean cancel) {
        useBlock = cancel ? Result.DENY : Result.DEFAULT;
        useItem = useBlock;
    }
}
