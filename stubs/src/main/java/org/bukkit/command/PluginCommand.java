/*
 * Stand-in for the Paper API: a command from plugin.yml, run through the executor and tab completer
 * the plug-in sets. A sender without the command's permission is refused; a command that returns
 * false shows its usage.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String permission, String usage, Plugin plugin) {
        super(name, permission, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendPlainMessage("You do not have permission to use /" + label + ".");
            return true;
        }
        if (!plugin.isEnabled()) return false;
        boolean done;
        try {
            done = executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException error) {
            sender.sendPlainMessage("An internal error occurred while attempting to perform this command.");
            plugin.getLogger().log(java.util.logging.Level.SEVERE, "Error in /" + label + ": " + error, error);
            return false;
        }
        if (!done && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendPlainMessage(line);
        }
        return done;
    }

    /** The plug-in's suggestions, or the names of online players when it has no completer. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) return List.of();
        if (completer != null) {
            List<String> offered = completer.onTabComplete(sender, this, alias, args);
            if (offered != null) return offered;
        }
        List<String> names = new ArrayList<>();
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(player.getName());
        }
        return names;
    }
}
