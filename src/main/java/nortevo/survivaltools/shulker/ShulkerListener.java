/*
 * Lets a player open a shulker box item from the hand without placing it, by showing a copy of its
 * contents in a 27-slot inventory. Opening tags the held item with a random session id and records
 * that id and the inventory per player. Closing, dying or quitting ends the session: the item with
 * that id is found on the cursor or in the player's inventory, and the edited contents are written
 * into it. While a session is open, moves of the tagged item are cancelled so it stays findable.
 */
package nortevo.survivaltools.shulker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.persistence.PersistentDataType;

import nortevo.survivaltools.SurvivalToolsPlugin;

public final class ShulkerListener implements Listener {
    private final SurvivalToolsPlugin plugin;
    // Tags the held shulker item while its contents are open, so the contents can be written back to it.
    private final NamespacedKey marker;
    /**
     * Holds at most one session per player UUID; open adds the entry and save removes it.
     */
    private final Map<UUID, OpenShulker> open = new HashMap<>();

    public ShulkerListener(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        this.marker = new NamespacedKey(plugin, "open_shulker");
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!plugin.settings().shulker()) return;
        Action action = event.getAction();
        // Only right clicks open a box, and sneaking leaves the event to its normal handling.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        if (player.isSneaking()) return;
        EquipmentSlot hand = event.getHand();
        if (hand == null || !isShulker(event.getItem())) return;
        // When both hands hold a shulker, the off-hand event is ignored so only the main-hand box
        // opens.
        if (hand == EquipmentSlot.OFF_HAND && isShulker(player.getInventory().getItemInMainHand())) return;
        // A second right click during a session does nothing, so no second item gets tagged.
        if (open.containsKey(player.getUniqueId())) return;
        // Denying both item and block use stops the box from being placed and the clicked block
        // from reacting.
        event.setCancelled(true);
        event.setUseItemInHand(Event.Result.DENY);
        event.setUseInteractedBlock(Event.Result.DENY);
        open(player, hand, event.getItem());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Passing the closed inventory makes save ignore closes of any inventory other than the
        // session's.
        if (event.getPlayer() instanceof Player player) save(player, event.getInventory(), true);
    }

    /**
     * LOWEST runs before other handlers of this event. If the tagged item is not found here, the
     * contents are only logged, not dropped.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDeath(PlayerDeathEvent event) {
        save(event.getEntity(), null, false);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        save(event.getPlayer(), null, false);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !open.containsKey(player.getUniqueId())) return;
        // The tagged box cannot be picked up or put down while its contents are open, whether it
        // is in the clicked slot, on the cursor, or in the hotbar slot or off hand that a number
        // key or the off-hand key swaps with the clicked slot.
        ItemStack swapped = event.getClick() == ClickType.NUMBER_KEY ? player.getInventory().getItem(event.getHotbarButton())
                : event.getClick() == ClickType.SWAP_OFFHAND ? player.getInventory().getItemInOffHand() : null;
        if (marked(event.getCurrentItem()) || marked(event.getCursor()) || marked(swapped)) event.setCancelled(true);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !open.containsKey(player.getUniqueId())) return;
        if (marked(event.getOldCursor())) event.setCancelled(true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (marked(event.getItemDrop().getItemStack())) event.setCancelled(true);
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        if (!open.containsKey(event.getPlayer().getUniqueId())) return;
        if (marked(event.getMainHandItem()) || marked(event.getOffHandItem())) event.setCancelled(true);
    }

    private void open(Player player, EquipmentSlot hand, ItemStack source) {
        // The clone is tagged and then replaces the item in that hand, so the hand item is what
        // save searches for later.
        ItemStack tagged = source.clone();
        if (!(tagged.getItemMeta() instanceof BlockStateMeta blockMeta)) return;
        if (!(blockMeta.getBlockState() instanceof ShulkerBox box)) return;
        UUID id = UUID.randomUUID();
        blockMeta.getPersistentDataContainer().set(marker, PersistentDataType.STRING, id.toString());
        tagged.setItemMeta(blockMeta);
        if (hand == EquipmentSlot.HAND) player.getInventory().setItemInMainHand(tagged); else player.getInventory().setItemInOffHand(tagged);
        Component title = blockMeta.hasDisplayName() && blockMeta.displayName() != null ? blockMeta.displayName() : Component.text("Shulker Box");
        Inventory inventory = Bukkit.createInventory(null, 27, title);
        // Copies of the contents are shown, so changes reach the item only when save writes them
        // back.
        inventory.setContents(cloneAll(box.getInventory().getContents()));
        open.put(player.getUniqueId(), new OpenShulker(id, inventory));
        // The window opens on a later tick. The check skips it if the player has left or the
        // session has already ended.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline() && open.containsKey(player.getUniqueId())) player.openInventory(inventory);
        });
    }

    private void save(Player player, Inventory inventory, boolean dropIfMissing) {
        OpenShulker session = open.get(player.getUniqueId());
        // A null inventory matches any session; otherwise only the session's own view ends it.
        if (session == null || (inventory != null && inventory != session.inventory())) return;
        // The session is removed before the write-back, so it ends even when the item is not
        // found.
        open.remove(player.getUniqueId());
        ItemStack[] contents = session.inventory().getContents();
        if (writeBack(player, session.id(), contents)) return;
        if (!dropIfMissing) { plugin.getLogger().warning(player.getName() + " closed a shulker that was no longer in their inventory."); return; }
        // The tagged shulker is gone, so the contents are dropped at the player instead of being lost.
        for (ItemStack stack : contents) {
            if (stack != null && !stack.getType().isAir()) player.getWorld().dropItemNaturally(player.getLocation(), stack.clone());
        }
    }

    /**
     * Checks the cursor first, then each player inventory slot, and writes into the first match.
     * setItem puts the changed stack back into its slot.
     */
    private boolean writeBack(Player player, UUID id, ItemStack[] contents) {
        if (apply(player.getItemOnCursor(), id, contents)) return true;
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (apply(stack, id, contents)) { inventory.setItem(slot, stack); return true; }
        }
        return false;
    }

    private boolean apply(ItemStack stack, UUID id, ItemStack[] contents) {
        // Only the stack carrying this session's exact id changes. The contents go into the box
        // block state, which is put back into the meta before the marker is removed.
        if (!hasMarker(stack, id) || !(stack.getItemMeta() instanceof BlockStateMeta blockMeta)) return false;
        if (!(blockMeta.getBlockState() instanceof ShulkerBox box)) return false;
        box.getInventory().setContents(cloneAll(contents));
        blockMeta.setBlockState(box);
        blockMeta.getPersistentDataContainer().remove(marker);
        stack.setItemMeta(blockMeta);
        return true;
    }

    private boolean marked(ItemStack stack) {
        return stack != null && stack.hasItemMeta() && stack.getItemMeta().getPersistentDataContainer().has(marker, PersistentDataType.STRING);
    }

    private boolean hasMarker(ItemStack stack, UUID id) {
        if (stack == null || !stack.hasItemMeta()) return false;
        String found = stack.getItemMeta().getPersistentDataContainer().get(marker, PersistentDataType.STRING);
        return id.toString().equals(found);
    }

    private static boolean isShulker(ItemStack item) {
        return item != null && item.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof ShulkerBox;
    }

    private static ItemStack[] cloneAll(ItemStack[] contents) {
        ItemStack[] copy = new ItemStack[contents.length];
        // Null slots stay null, so every item keeps its slot position.
        for (int i = 0; i < contents.length; i++) copy[i] = contents[i] == null ? null : contents[i].clone();
        return copy;
    }

    private record OpenShulker(UUID id, Inventory inventory) { }
}
