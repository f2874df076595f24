/*
 * Joins the grave service to the game and runs /graves. A death, while graves are on, puts the
 * drops and the player's experience into a new grave; a right-click on a grave's chest or sign
 * opens it for a player it allows and gives the experience back once; closing it keeps what is
 * left, and an emptied grave is removed. Grave blocks cannot be broken. Every handler reads
 * plugin.graves() anew, so a reload that turns graves off or on is followed at once.
 */
package nortevo.survivaltools.grave;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.exp.ExperiencePoints;
import nortevo.survivaltools.menu.InventoryMenus;

/** Graves on death, opening them, and {@code /graves}. */
public final class GraveListener implements Listener, CommandExecutor, TabCompleter {
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("d MMM HH:mm z", Locale.ENGLISH)
            .withZone(ZoneId.systemDefault());

    private final SurvivalToolsPlugin plugin;

    public GraveListener(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        GraveService graves = plugin.graves();
        Player player = event.getEntity();
        int xp = ExperiencePoints.total(player.getLevel(), player.getExp());
        if (graves == null || (event.getDrops().isEmpty() && xp == 0)) {
            return;
        }
        Grave grave = graves.create(player, player.getLocation(), event.getDrops(), xp);
        // No free spot near the death: the items and experience drop as usual.
        if (grave == null) {
            return;
        }
        event.getDrops().clear();
        event.setDroppedExp(0);
        player.sendPlainMessage("Your items are in a grave at " + where(grave) + ".");
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        GraveService graves = plugin.graves();
        if (graves == null || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Grave grave = graves.at(event.getClickedBlock().getLocation());
        if (grave == null) {
            return;
        }
        // The chest is opened here for the sign too, so the game's own reaction is stopped.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (!grave.allows(player)) {
            player.sendPlainMessage("This is " + grave.ownerName() + "'s grave. It opens to everyone at "
                    + WHEN.format(Instant.ofEpochMilli(grave.lock().opensAt())) + ".");
            return;
        }
        Block chest = event.getClickedBlock().getWorld().getBlockAt(grave.x(), grave.y(), grave.z());
        if (chest.getState() instanceof Chest state) {
            player.openInventory(state.getInventory());
        }
        graves.giveXp(player, grave);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        GraveService graves = plugin.graves();
        Inventory inventory = event.getInventory();
        Grave grave = graves == null ? null : graves.at(inventory.getLocation());
        if (grave == null) {
            return;
        }
        if (!graves.empty(inventory)) {
            graves.keepContents(grave, inventory);
            return;
        }
        graves.remove(grave);
        event.getPlayer().sendPlainMessage("The grave is empty, so it is gone.");
    }

    /** ClaimListener leaves grave blocks alone, so they are kept here. */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        GraveService graves = plugin.graves();
        if (graves != null && graves.isGrave(event.getBlock().getLocation())) {
            event.setCancelled(true);
            event.getPlayer().sendPlainMessage("Graves can't be broken. Right-click it to take the items.");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendPlainMessage("Only a player has graves.");
            return true;
        }
        GraveService graves = plugin.graves();
        if (graves == null) {
            player.sendPlainMessage("Graves are off. Turn graves on in main.yml.");
            return true;
        }
        List<Grave> owned = graves.ownedBy(player.getUniqueId());
        if (owned.isEmpty()) {
            player.sendPlainMessage("You have no graves.");
            return true;
        }
        player.sendPlainMessage("Your graves, newest first:");
        long now = System.currentTimeMillis();
        for (int i = 0; i < owned.size(); i++) {
            Grave grave = owned.get(i);
            long opensAt = grave.lock().opensAt();
            player.sendPlainMessage((i + 1) + ". " + where(grave) + " - " + (now >= opensAt
                    ? "open to everyone now" : "opens to everyone at " + WHEN.format(Instant.ofEpochMilli(opensAt))));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }

    private static String where(Grave grave) {
        return InventoryMenus.coordinates(grave.world(), grave.x(), grave.y(), grave.z());
    }
}
