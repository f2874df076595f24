/*
 * Stand-in for the Paper API: an online player. What they see is printed: chat as "[NAME] text",
 * the action bar as "[NAME bar] text" when it changes, an opened inventory as "[NAME opens] TITLE"
 * with its filled slots, and each tick's particles as one "[NAME particles]" summary when it changes.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Simulates an online player by printing what they would see through the server: chat, changed
 * action-bar text, opened inventories with their filled slots, and per-tick particle summaries
 * that spawnParticle collects and flushParticles prints. Opening and closing an inventory and
 * leaving a bed fire events through the server's plugin manager.
 */
public class Player implements HumanEntity, OfflinePlayer, CommandSender, ProjectileSource {
    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final int entityId;
    private final PlayerInventory inventory;
    private final InventoryView crafting;
    private final Map<String, int[]> particles = new LinkedHashMap<>();
    private Location location;
    private InventoryView open;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sleeping, sneaking, online = true;
    private int level, totalExperience;
    private float exp;
    private String bar = "", drawn = "";

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.entityId = server.nextEntityId();
        this.inventory = new PlayerInventory(this);
        this.crafting = new InventoryView(this, new Inventory(this, 5, InventoryType.CRAFTING, Component.text("Crafting")));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public int getEntityId() { return entityId; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    /**
     * Moves the player at once and returns nothing, unlike Paper, where teleport fires a
     * PlayerTeleportEvent and returns whether it went ahead.
     */
    public void teleport(Location to) { location = to.clone(); }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    @Override public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    /** Gets out of bed, as the game does at morning. */
    public void wakeup(boolean setSpawn) {
        // setSpawn is ignored in this stub, whereas in Paper true also makes the bed the player's
        // spawn point.
        if (!sleeping) return;
        sleeping = false;
        server.print("[log] " + name + " got out of bed");
        server.getPluginManager().callEvent(new PlayerBedLeaveEvent(this));
    }

    @Override
    public boolean hasPermission(String node) { return server.defaultPermission(node, op); }

    @Override
    public void sendPlainMessage(String message) { server.print("[" + name + "] " + message); }

    /** Chat text, with each click's command or address after its button. */
    @Override
    public void sendMessage(Component message) { sendPlainMessage(withClicks(message)); }

    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        if (text.equals(bar)) return;
        bar = text;
        server.print("[" + name + " bar] " + text);
    }

    public boolean performCommand(String line) { return server.dispatchCommand(this, line); }

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return open == null ? crafting : open; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item.clone(); }

    /** Closes what is open, then opens the inventory unless an InventoryOpenEvent handler refuses. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView view = top.getType() == InventoryType.ANVIL ? new AnvilView(this, top) : new InventoryView(this, top);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        open = view;
        server.print("[" + name + " opens] " + view.getTitle()
                + (view instanceof AnvilView anvil ? " (maximum cost " + anvil.getMaximumRepairCost() + ")" : ""));
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) server.print("  " + slot + ": " + top.getItem(slot));
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (open == null) return;
        InventoryView closing = open;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (open == closing) open = null;
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int total) { totalExperience = total; }

    /** Points from the current level to the next, on the game's curve. */
    public int getExpToLevel() { return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158; }

    /**
     * applyMending is ignored in this stub, whereas in Paper true first spends the points on
     * repairing mending gear and adds only the rest.
     */
    public void giveExp(int amount, boolean applyMending) { giveExp(amount); }

    /** Adds points to the bar, levelling up each time it fills. */
    public void giveExp(int amount) {
        totalExperience += amount;
        float points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = points / getExpToLevel();
    }

    /** Collected during a tick and printed by flushParticles. */
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        String kind = particle + (data instanceof Particle.DustOptions dust ? " " + dust.color() : "");
        int[] range = particles.computeIfAbsent(kind, k -> new int[]{0, Integer.MAX_VALUE, Integer.MIN_VALUE,
                Integer.MAX_VALUE, Integer.MIN_VALUE});
        range[0] += count;
        range[1] = Math.min(range[1], (int) Math.floor(x));
        range[2] = Math.max(range[2], (int) Math.floor(x));
        range[3] = Math.min(range[3], (int) Math.floor(z));
        range[4] = Math.max(range[4], (int) Math.floor(z));
    }

    /** Prints this tick's drawing when it differs from the last one printed. */
    public void flushParticles() {
        StringBuilder line = new StringBuilder();
        particles.forEach((kind, r) -> line.append(line.isEmpty() ? "" : "; ").append(r[0]).append(' ').append(kind)
                .append(" x ").append(r[1]).append("..").append(r[2]).append(" z ").append(r[3]).append("..").append(r[4]));
        particles.clear();
        if (line.toString().equals(drawn)) return;
        drawn = line.toString();
        server.print("[" + name + " particles] " + (drawn.isEmpty() ? "none" : drawn));
    }

    private static String withClicks(Component component) {
        StringBuilder text = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(component.children(java.util.List.of())));
        ClickEvent click = component.clickEvent();
        if (click != null) text.append(" <click: ").append(click.value()).append(">");
        for (Component child : component.children()) text.append(withClicks(child));
        return text.toString();
    }
}
