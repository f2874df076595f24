/*
 * Handles /take exp all, half or a level count. It turns the player's level and bar into a point
 * total through ExperiencePoints and works out how many points to remove. It then builds an
 * ExpBottle for them, and only after that rewrites the player's experience and hands the bottle
 * over. The room check runs before apply, so a full inventory never costs experience.
 */
package nortevo.survivaltools.exp;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import nortevo.survivaltools.SurvivalToolsPlugin;

/**
 * Takes experience from a player and gives it back as a bottle, in the hand
 * when possible.
 */
public final class TakeExpCommand implements CommandExecutor, TabCompleter {

    private final SurvivalToolsPlugin plugin;
    private final ExpBottle bottles;

    public TakeExpCommand(SurvivalToolsPlugin plugin) {
        this.plugin = plugin;
        this.bottles = new ExpBottle(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendPlainMessage("Only a player can take experience.");
            return true;
        }
        if (!plugin.settings().takeExp()) {
            player.sendPlainMessage("Experience bottles are off. Turn take-exp on in main.yml.");
            return true;
        }
        // args[0] must be exp and args[1] the amount; anything after that is ignored.
        if (args.length < 2 || !args[0].equalsIgnoreCase("exp")) {
            usage(player);
            return true;
        }
        int current = ExperiencePoints.total(player.getLevel(), player.getExp());
        if (current < 1) {
            player.sendPlainMessage("You have no experience.");
            return true;
        }
        String choice = args[1].toLowerCase(Locale.ROOT);
        int taken;
        String what;
        if (choice.equals("all")) {
            taken = current;
            what = "all of your experience";
        } else if (choice.equals("half")) {
            taken = ExperiencePoints.half(current);
            what = "half of your experience";
        } else if (isNumber(choice)) {
            // isNumber caps the input at five digits, so parseInt cannot overflow here; 99999 is
            // the largest value accepted.
            int levels = Integer.parseInt(choice);
            // An input such as /take exp 0 reaches here and only gets the usage text.
            if (levels < 1) {
                usage(player);
                return true;
            }
            taken = ExperiencePoints.forLevels(player.getLevel(), player.getExp(), levels);
            if (player.getLevel() < 1) {
                // No whole level yet, only bar progress.
                what = "your experience";
            } else if (taken == current && levels > player.getLevel()) {
                what = "all " + player.getLevel() + " levels";
            } else {
                what = levels + " levels";
            }
        } else {
            usage(player);
            return true;
        }
        // Catches a result below 1 from the all, half and level paths alike, before any bottle is
        // built.
        if (taken < 1) {
            player.sendPlainMessage("You don't have enough experience.");
            return true;
        }
        ItemStack bottle = bottles.create(taken);
        // Checked before apply, so a player with no room keeps their experience untouched.
        if (!roomFor(player, bottle)) {
            player.sendPlainMessage("Free a hand or a slot first.");
            return true;
        }
        // The new total is current minus taken; apply rebuilds level and bar from it.
        apply(player, current - taken);
        boolean inHand = give(player, bottle);
        String where = inHand ? "The bottle is in your hand." : "The bottle is in your inventory.";
        player.sendPlainMessage("Took " + what + " (" + ExpBottle.format(taken) + " experience). " + where);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return partial(args[0], List.of("exp"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("exp")) {
            return partial(args[1], List.of("all", "half"));
        }
        return List.of();
    }

    private static void usage(Player player) {
        player.sendPlainMessage("Use /take exp all, /take exp half, or /take exp <levels>.");
    }

    /** Sets the player to exactly the given amount of experience. */
    private static void apply(Player player, int points) {
        // Total, level and bar are all zeroed first, so giveExp starts from nothing and the player
        // ends with exactly points. The false argument tells giveExp not to apply mending.
        player.setTotalExperience(0);
        player.setLevel(0);
        player.setExp(0f);
        if (points > 0) {
            player.giveExp(points, false);
        }
    }

    /**
     * Puts the bottle in the main hand, moving what is there to an empty slot.
     * Returns true when the bottle ends up in the hand.
     */
    private static boolean give(Player player, ItemStack bottle) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) {
            player.getInventory().setItemInMainHand(bottle);
            return true;
        }
        // The hand is full: tuck what is there away, then use the hand.
        int empty = player.getInventory().firstEmpty();
        if (empty != -1) {
            player.getInventory().setItem(empty, hand.clone());
            player.getInventory().setItemInMainHand(bottle);
            return true;
        }
        // Reached only when roomFor found a similar stack that is not full, so addItem merges the
        // bottle into it and the hand stays as it was.
        player.getInventory().addItem(bottle);
        return false;
    }

    /** True when the hand is empty, a slot is free, or a matching stack has room. */
    private static boolean roomFor(Player player, ItemStack bottle) {
        if (player.getInventory().getItemInMainHand().getType().isAir()
            || player.getInventory().firstEmpty() != -1) {
            return true;
        }
        // Storage contents hold null for empty slots, hence the null check. isSimilar ignores the
        // amount but compares the stored points, so only a bottle with the same points can join a
        // stack.
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack != null && stack.isSimilar(bottle) && stack.getAmount() < stack.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNumber(String text) {
        // The five-digit limit keeps parseInt inside int range; empty text is rejected outright.
        if (text.isEmpty() || text.length() > 5) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static List<String> partial(String typed, List<String> options) {
        // Completion ignores the case of the typed text, and level numbers are never suggested.
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.startsWith(prefix)).toList();
    }
}
