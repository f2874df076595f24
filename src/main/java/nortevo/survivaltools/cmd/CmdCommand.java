/*
 * Prints a fixed help list of the plugin's commands and tab-completes its one subcommand.
 * onCommand sends the constant LINES in order, then adds the reload entry only for senders holding
 * survivaltools.reload, so the public list never shows it. onTabComplete offers only the word
 * list. No state is kept between calls.
 */
package nortevo.survivaltools.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** The full command list. Shows permission-gated entries only to those who have them. */
public final class CmdCommand implements CommandExecutor, TabCompleter {

    /**
     * Sent top to bottom exactly as written, one message per entry. List.of makes the list
     * unmodifiable, so new commands are added here and not at runtime.
     */
    private static final List<String> LINES = List.of(
        "/survivaltools - open the main menu",
        "/claim - claim the land you are standing in",
        "/claim <chunks> - claim a bigger square",
        "/claim name <name> - name the claim you are standing in",
        "/claim list - where your claims are",
        "/claim transfer <player> - give the claim you are standing in to another player",
        "/claim resize <chunks> - preview a new border before confirming",
        "/claim friends - who can use this claim",
        "/claim friend add <player> [time, e.g. 1h]",
        "/claim friend remove <player>",
        "/claim friend <player> <build|chests|use|attack|pickup|all> <on|off>",
        "/unclaim - remove the claim you are standing in",
        "/settings - claim borders, and spawn options if you are admin",
        "/inspect - see who put items in a chest or took them out",
        "/inspect player <name>, /inspect item <name>, /inspect time <30m|1h|1d> - filter chest history",
        "/note <words> - save a note where you are standing",
        "/note coordinates - save the coordinates where you are standing",
        "/note - list your notes",
        "/note remove <number>",
        "/set waypoint <name> - save where you are standing and see the meters",
        "/set waypoint - list your waypoints and click one to toggle tracking",
        "/set waypoint share <number> <player> - send a waypoint to an online player",
        "/set waypoint use <number> [more numbers] - choose which waypoints to track",
        "/set waypoint track <number> - start or stop tracking one waypoint",
        "/set waypoint off - stop tracking all waypoints",
        "/set waypoint remove <number>",
        "/take exp all",
        "/take exp half",
        "/take exp <levels>",
        "Dying leaves a grave with your items and shows the coordinates.",
        "/graves - see where your graves are and when they open to everyone",
        "/cmd list - this list");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument, or list in any case, prints the list. Any other first word, such as /cmd
        // help, only gets the hint. Words after list are ignored.
        if (args.length > 0 && !args[0].equalsIgnoreCase("list")) {
            sender.sendPlainMessage("Use /cmd list.");
            return true;
        }
        sender.sendPlainMessage("Commands:");
        for (String line : LINES) {
            sender.sendPlainMessage(line);
        }
        // Checked on every call, so a sender who gains or loses the permission sees the change at
        // once.
        if (sender.hasPermission("survivaltools.reload")) {
            sender.sendPlainMessage("/survivaltools reload");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument completes; a second word gets an empty list.
        if (args.length != 1) {
            return List.of();
        }
        String lower = args[0].toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        // Prefix match on the lowered input: an empty argument or Li both yield list, while lx
        // yields nothing.
        if ("list".startsWith(lower)) {
            matched.add("list");
        }
        return matched;
    }
}
