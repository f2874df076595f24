/*
 * Chest-style menus built from buttons. A Page is one inventory screen that maps slots to buttons
 * and is the holder of its own inventory, so the click handler can recognise it. browse spreads a
 * list over 54-slot pages with previous, back, extra and next buttons on the bottom row; confirm
 * asks yes or no. While a Page is the top inventory every click and drag is cancelled, so no item
 * goes in or out, and a click on a button by the player the page was opened for runs its action on
 * the next tick, when opening or closing inventories is safe again.
 */
package nortevo.survivaltools.menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** Builds inventory menus and runs their buttons. */
public final class InventoryMenus implements Listener {
    private static final int LIST_SIZE = 54;
    /**
     * Entries per list page: the top five rows, slots 0 to 44; the bottom row holds the controls.
     */
    private static final int PER_PAGE = 45;

    private final SurvivalToolsPlugin plugin;

    public InventoryMenus(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
    }

    /** One icon in a menu. A null action makes it information only. */
    public record Button(Material icon, String title, List<String> lore, Consumer<Player> action) {
    }

    /** One menu screen: its size, its title and the button in each slot. */
    public static final class Page implements InventoryHolder {
        private final int size;
        private final String title;
        private final Map<Integer, Button> buttons = new HashMap<>();
        private Inventory inventory;
        /**
         * The player the page was last opened for; only their clicks run buttons.
         */
        private UUID owner;

        public Page(int size, String title) {
            this.size = size;
            this.title = title;
        }

        /** Puts a button in a slot, replacing any button already there. */
        public void put(int slot, Button button) {
            buttons.put(slot, button);
        }

        /** Puts a Back button in a slot. */
        public void back(int slot, Consumer<Player> action) {
            put(slot, new Button(Material.ARROW, "Back", List.of(), action));
        }

        /** Builds the inventory from the buttons and shows it to the player. */
        public void open(Player player) {
            inventory = Bukkit.createInventory(this, size, Component.text(title));
            for (Map.Entry<Integer, Button> entry : buttons.entrySet()) {
                inventory.setItem(entry.getKey(), icon(entry.getValue()));
            }
            owner = player.getUniqueId();
            player.openInventory(inventory);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Shows the entries as a list over as many pages as needed, with a back button, the optional
     * extra button, and the empty text when there are no entries.
     */
    public void browse(Player player, String title, List<Button> entries, String empty,
                       Consumer<Player> back, Button extra) {
        showPage(player, title, entries, empty, back, extra, 0);
    }

    /** Asks a yes or no question; the text is shown between the two answers. */
    public void confirm(Player player, String title, String text, Consumer<Player> yes, Consumer<Player> no) {
        Page page = new Page(27, title);
        page.put(11, new Button(Material.LIME_DYE, "Yes", List.of(), yes));
        page.put(13, new Button(Material.PAPER, text, List.of(), null));
        page.put(15, new Button(Material.GRAY_DYE, "No", List.of(), no));
        page.open(player);
    }

    /** A spot as text, for example "world 10, 64, -5". */
    public static String coordinates(String world, int x, int y, int z) {
        return world + " " + x + ", " + y + ", " + z;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof Page page)) {
            return;
        }
        // Cancelled whichever side was clicked, so shift-clicks from the player's own inventory
        // cannot put items into the menu either.
        event.setCancelled(true);
        if (event.getRawSlot() >= top.getSize()) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player) || !player.getUniqueId().equals(page.owner)) {
            return;
        }
        // Raw slots outside the window (negative) find no button.
        Button button = page.buttons.get(event.getRawSlot());
        if (button == null || button.action() == null) {
            return;
        }
        // Actions open or close inventories, which must not happen inside the click event itself.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                button.action().accept(player);
            }
        });
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Page) {
            event.setCancelled(true);
        }
    }

    private void showPage(Player player, String title, List<Button> entries, String empty,
                          Consumer<Player> back, Button extra, int index) {
        Page page = new Page(LIST_SIZE, title);
        int start = index * PER_PAGE;
        int end = Math.min(entries.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            page.put(i - start, entries.get(i));
        }
        if (entries.isEmpty()) {
            page.put(22, new Button(Material.PAPER, empty, List.of(), null));
        }
        if (index > 0) {
            page.put(45, new Button(Material.ARROW, "Previous page", List.of(),
                    viewer -> showPage(viewer, title, entries, empty, back, extra, index - 1)));
        }
        page.back(49, back);
        if (extra != null) {
            page.put(50, extra);
        }
        if (end < entries.size()) {
            page.put(53, new Button(Material.ARROW, "Next page", List.of(),
                    viewer -> showPage(viewer, title, entries, empty, back, extra, index + 1)));
        }
        page.open(player);
    }

    private static ItemStack icon(Button button) {
        ItemStack item = new ItemStack(button.icon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(button.title()));
        meta.lore(button.lore().stream().<Component>map(Component::text).toList());
        item.setItemMeta(meta);
        return item;
    }
}
