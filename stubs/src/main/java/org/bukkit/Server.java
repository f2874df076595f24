/*
 * Stand-in for the Paper API: the server's own state. Worlds, online players and the players it has
 * seen, commands and their permissions, events and the scheduler. Everything a player sees is
 * printed through print.
 */
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Things;

public final class Server {
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seen = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private int nextEntityId = 1;

    public Server(PrintStream out) {
        this.out = out;
        worlds.put("world", new World(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new World(this, "world_nether", World.Environment.NETHER));
        Bukkit.setServer(this);
    }

    /** One line of what players and the console see. */
    public synchronized void print(String line) { out.println(line); }

    public String getMinecraftVersion() { return "1.21.4"; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) {
        for (Player player : online.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Online players as themselves, the others by name and id. */
    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> all = new ArrayList<>();
        seen.forEach((id, name) -> all.add(online.containsKey(id) ? online.get(id) : new Things.Offline(name, id)));
        return all.toArray(OfflinePlayer[]::new);
    }

    public void join(Player player) {
        online.put(player.getUniqueId(), player);
        seen.put(player.getUniqueId(), player.getName());
    }

    public void leave(Player player) { online.remove(player.getUniqueId()); }

    public void registerCommand(PluginCommand command, List<String> aliases) {
        String prefix = command.getPlugin().getName().toLowerCase(Locale.ROOT) + ":";
        for (String name : concat(command.getName(), aliases)) {
            commands.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
            commands.put(prefix + name.toLowerCase(Locale.ROOT), command);
        }
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** plugin.yml's default for a node: true, false, op or not op; undeclared nodes are for operators. */
    public void setPermissionDefault(String node, String value) { permissionDefaults.put(node, value); }

    public boolean defaultPermission(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /** Runs a typed command line, without its slash, as the server does. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendPlainMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a typed line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public int nextEntityId() { return nextEntityId++; }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Things.DroppedItem(nextEntityId(), location, stack);
        print("[log] dropped " + stack + " at " + location.getBlockX() + " " + location.getBlockY()
                + " " + location.getBlockZ() + " (entity " + item.getEntityId() + ")");
        return item;
    }

    private static List<String> concat(String name, List<String> aliases) {
        List<String> all = new ArrayList<>(List.of(name));
        all.addAll(aliases);
        return all;
    }
}
