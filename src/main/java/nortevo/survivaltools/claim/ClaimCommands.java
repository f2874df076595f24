/*
 * Handles the /claim, /unclaim and /survivaltools commands and their tab completion for land
 * claims. onCommand checks that a player sent the command, that claims are turned on and that
 * claims.yml loaded, then hands the first argument to a handler. Most handlers find the claim at
 * the player's location through plugin.claims(), check ownership or the bypass permission, change
 * the claim and save. Every change that writes claims.yml reports a failed save to the player and
 * the log, and the name and friend handlers also undo their in-memory change. onTabComplete
 * follows the same argument layout, so suggestions match what onCommand accepts.
 */
package nortevo.survivaltools.claim;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.TimeSpan;

public final class ClaimCommands implements CommandExecutor, TabCompleter {
    /**
     * Formats friend expiry times as day, short English month, year, 24-hour time and zone name,
     * using the server's default time zone.
     */
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("d MMM uuuu HH:mm z", Locale.ENGLISH)
            .withZone(ZoneId.systemDefault());
    private final SurvivalToolsPlugin plugin;
    /**
     * The resize subcommand and resizePreview both use this single instance, built over
     * plugin.claims() when the commands are created.
     */
    private final ClaimResize resize;
    /**
     * Called with the player for a bare /survivaltools from a player; what it opens is up to
     * whoever passes it in.
     */
    private final Consumer<Player> openMenu;
    public ClaimCommands(SurvivalToolsPlugin plugin, Consumer<Player> openMenu) {
        this.plugin = plugin;
        this.resize = new ClaimResize(plugin.claims());
        this.openMenu = openMenu;
    }

    /**
     * Package-private so other claim code can ask ClaimResize for a player's preview region; it
     * only forwards the call.
     */
    ClaimRegion resizePreview(Player player) {
        return resize.preview(player);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // /survivaltools is handled before the player check so the console can still reload; a
        // player with no arguments gets the menu, and everything else goes to reload.
        if (command.getName().equalsIgnoreCase("survivaltools")) {
            if (args.length == 0 && sender instanceof Player player) {
                openMenu.accept(player);
                return true;
            }
            return reload(sender, args);
        }
        if (!(sender instanceof Player player)) {
            sender.sendPlainMessage("Only a player can use that.");
            return true;
        }
        // The settings and claims.yml checks run before any subcommand, so no handler touches
        // claim data when claiming is off or the file failed to load.
        if (!plugin.settings().claims()) {
            player.sendPlainMessage("Claims are off. Turn claim-land on in main.yml.");
            return true;
        }
        if (plugin.claims().broken()) {
            player.sendPlainMessage("claims.yml could not be read. Fix it, then /survivaltools reload.");
            return true;
        }
        // /unclaim ignores its arguments. A bare /claim uses the configured default size, and a
        // first argument made only of digits that fits in an int is a chunk count, so /claim 9 and
        // /claim zone 9 do the same thing.
        if (command.getName().equalsIgnoreCase("unclaim")) return unclaim(player);
        if (args.length == 0) return create(player, plugin.claims().zone().defaultChunks());
        if (isNumber(args[0])) return create(player, Integer.parseInt(args[0]));
        // Unknown words, and zone without a valid number, fall back to the help text.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "help" -> help(player);
            case "list" -> list(player);
            case "name" -> name(player, args);
            case "info" -> info(player);
            case "friends" -> friends(player);
            case "transfer" -> transfer(player, args);
            case "resize" -> resize.execute(player, args);
            case "zone" -> args.length >= 2 && isNumber(args[1])
                    ? create(player, Integer.parseInt(args[1])) : help(player);
            case "friend" -> friend(player, args);
            default -> help(player);
        };
    }

    /* Only the reload part of /survivaltools lives here. */
    private boolean reload(CommandSender sender, String[] args) {
        // The permission is checked before the argument, so a sender without it is refused even
        // for a mistyped subcommand; only exactly one argument, reload in any case, reloads.
        if (!sender.hasPermission("survivaltools.reload")) {
            sender.sendPlainMessage("You can't reload SurvivalTools.");
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPlugin();
            sender.sendPlainMessage("SurvivalTools reloaded.");
            return true;
        }
        sender.sendPlainMessage("Use /survivaltools reload");
        return true;
    }

    private boolean help(Player player) {
        ZoneSettings zone = plugin.claims().zone();
        // Sizes come from the current zone settings, so the text follows a reload.
        player.sendPlainMessage("/claim - claim " + zone.defaultChunks() + " chunks");
        player.sendPlainMessage("/claim <chunks> - claim a bigger square. Smallest is " + zone.minChunks() + ".");
        player.sendPlainMessage("/unclaim - remove the claim you are standing in");
        player.sendPlainMessage("/claim friend add <player> [time, e.g. 1h]");
        player.sendPlainMessage("/claim friend remove <player>");
        player.sendPlainMessage("/claim transfer <player> - give this claim to another player");
        player.sendPlainMessage("/claim resize <chunks> - preview a new size, then confirm or cancel");
        player.sendPlainMessage("/claim friend <player> <build|chests|use|attack|pickup|all> <on|off>");
        player.sendPlainMessage("/claim list - where your claims are");
        player.sendPlainMessage("/claim name <name> - name the claim you are standing in");
        player.sendPlainMessage("/claim friends - list friends and what they can do");
        player.sendPlainMessage("/settings - turn claim borders on, and admin spawn options");
        return true;
    }

    private boolean create(Player player, int requested) {
        ZoneSettings zone = plugin.claims().zone();
        // Checks run in order: world, size, claim count, spawn overlap, other claims. The first
        // failure sends one message and stops, so nothing is added unless all of them pass.
        if (zone.disabled(player.getWorld().getName())) {
            player.sendPlainMessage("Claiming is off in this world.");
            return true;
        }
        // resolve turns the requested chunk count into a square side within the configured bounds;
        // fail() says whether it was below the minimum or above the maximum, and rounded() whether
        // the request had to change to make a square.
        ClaimRegion.Decision size = ClaimRegion.resolve(requested, zone.minChunks(), zone.maxChunks());
        if (size.fail() == ClaimRegion.Fail.TOO_SMALL) {
            player.sendPlainMessage("The smallest claim is " + zone.minChunks() + " chunks.");
            return true;
        }
        if (size.fail() == ClaimRegion.Fail.TOO_BIG) {
            player.sendPlainMessage("The largest claim is " + zone.maxChunks() + " chunks.");
            return true;
        }
        // The limit counts claims already owned, so with maxClaims 3 a player who owns 3 is
        // refused.
        if (plugin.claims().countOwned(player.getUniqueId()) >= zone.maxClaims()) {
            player.sendPlainMessage("You already have " + zone.maxClaims() + " claims.");
            return true;
        }
        // The square is placed around the player's block X and Z, so where they stand decides
        // where the claim lands.
        ClaimRegion region = ClaimRegion.around(
                player.getLocation().getBlockX(), player.getLocation().getBlockZ(), size.side());
        if (plugin.claims().overlapsSpawn(player.getWorld().getName(), region)) {
            player.sendPlainMessage("That overlaps the spawn zone.");
            return true;
        }
        Claim overlap = plugin.claims().overlap(player.getWorld().getName(), region);
        if (overlap != null) {
            player.sendPlainMessage("That overlaps land claimed by " + overlap.ownerName() + ".");
            return true;
        }
        // Each claim gets a random UUID as its id; the owner's current name is stored with their
        // UUID for use in messages.
        Claim claim = new Claim(UUID.randomUUID(), player.getUniqueId(), player.getName(),
                player.getWorld().getName(), region);
        try {
            // add can throw IOException when claims.yml cannot be written; the command then ends
            // with a message and a log warning.
            plugin.claims().add(claim);
        } catch (IOException e) {
            player.sendPlainMessage("The claim could not be saved.");
            plugin.getLogger().warning("Could not save claims.yml: " + e.getMessage());
            return true;
        }
        // When the request was not a square, the message names the original number before the size
        // actually claimed.
        String note = size.rounded() ? requested + " is not a square, so this is " : "Claimed ";
        player.sendPlainMessage(note + size.chunks() + " chunks ("
                + size.side() + " by " + size.side() + ", "
                + region.blocks() + " by " + region.blocks() + " blocks).");
        player.sendPlainMessage("Add a friend with /claim friend add <name>. /unclaim removes this plot.");
        return true;
    }

    private boolean unclaim(Player player) {
        // The claim is found by the player's current location, not by id, so they must stand
        // inside it.
        Claim claim = plugin.claims().at(player.getLocation());
        if (claim == null) {
            player.sendPlainMessage("There is no claim here.");
            return true;
        }
        // Holders of survivaltools.bypass can remove anyone's claim.
        if (!claim.isOwner(player.getUniqueId()) && !player.hasPermission("survivaltools.bypass")) {
            player.sendPlainMessage("Only " + claim.ownerName() + " can remove this claim.");
            return true;
        }
        try {
            plugin.claims().remove(claim);
        } catch (IOException e) {
            player.sendPlainMessage("The claim could not be removed.");
            plugin.getLogger().warning("Could not save claims.yml: " + e.getMessage());
            return true;
        }
        // The claim object is still readable after removal, so the message can name the previous
        // owner when someone with bypass removed it.
        String whose = claim.isOwner(player.getUniqueId()) ? "your" : claim.ownerName() + "'s";
        player.sendPlainMessage("Removed " + whose + " claim (" + claim.region().chunks() + " chunks).");
        return true;
    }

    /* Lists the player's claims by world, then position, with the block
       coordinates of each claim's centre. */
    private boolean list(Player player) {
        // Sorted on a new list, leaving the one ownedBy returned as it was.
        List<Claim> owned = new ArrayList<>(plugin.claims().ownedBy(player.getUniqueId()));
        if (owned.isEmpty()) {
            player.sendPlainMessage("You have no claims.");
            return true;
        }
        // Orders by world name ignoring case, then by lowest chunk X, then by lowest chunk Z.
        owned.sort((left, right) -> {
            int world = left.world().compareToIgnoreCase(right.world());
            if (world != 0) return world;
            int x = Integer.compare(left.region().minChunkX(), right.region().minChunkX());
            return x != 0 ? x : Integer.compare(left.region().minChunkZ(), right.region().minChunkZ());
        });
        player.sendPlainMessage("Your claims:");
        // Numbering starts at 1 and follows the sorted order.
        int number = 1;
        for (Claim claim : owned) {
            ClaimRegion region = claim.region();
            // Shifting a chunk coordinate left by 4 multiplies it by 16 to get its first block,
            // then half the side in blocks is added; with minChunkX 3 and blocks() 48 this gives
            // 48 + 24 = 72. The shift keeps the sign, so chunk -2 starts at block -32.
            int x = (region.minChunkX() << 4) + region.blocks() / 2;
            int z = (region.minChunkZ() << 4) + region.blocks() / 2;
            player.sendPlainMessage(number + ". " + claim.world() + " " + x + ", " + z
                    + " (" + region.chunks() + " chunks)");
            number++;
        }
        return true;
    }

    private boolean name(Player player, String[] args) {
        Claim claim = plugin.claims().at(player.getLocation());
        if (claim == null) {
            player.sendPlainMessage("There is no claim here.");
            return true;
        }
        // Holders of survivaltools.bypass can name anyone's claim.
        if (!claim.isOwner(player.getUniqueId()) && !player.hasPermission("survivaltools.bypass")) {
            player.sendPlainMessage("Only " + claim.ownerName() + " can name this claim.");
            return true;
        }
        // With no name given it only reports the current name; an empty name means none has been
        // set.
        if (args.length < 2) {
            player.sendPlainMessage(claim.name().isEmpty()
                    ? "This land has no name. Use /claim name <name>." : "This land is named " + claim.name() + ".");
            return true;
        }
        // Joins every word after name, trims, and collapses runs of whitespace, so Wheat   field
        // becomes Wheat field.
        String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim().replaceAll("\\s+", " ");
        // At most 32 characters, starting with a letter or digit, then only letters, digits,
        // spaces, apostrophes, dots and hyphens.
        if (name.length() > 32 || !name.matches("[A-Za-z0-9][A-Za-z0-9 '.-]*")) {
            player.sendPlainMessage("Use a short name, like Barn or Wheat field.");
            return true;
        }
        // The old name is kept so the claim can be set back if writing claims.yml fails, keeping
        // memory and file in step.
        String previous = claim.name();
        claim.name(name);
        try {
            plugin.claims().save();
        } catch (IOException e) {
            claim.name(previous);
            player.sendPlainMessage("The name could not be saved.");
            plugin.getLogger().warning("Could not save claims.yml: " + e.getMessage());
            return true;
        }
        player.sendPlainMessage("This land is named " + name + ".");
        return true;
    }

    private boolean info(Player player) {
        Claim claim = plugin.claims().at(player.getLocation());
        if (claim == null) {
            player.sendPlainMessage("Nobody has claimed this spot.");
            return true;
        }
        player.sendPlainMessage(claim.ownerName() + " owns this claim (" + claim.region().chunks() + " chunks).");
        // The owner sees the friend names, a friend sees their own permissions, and anyone else
        // sees only the owner line; bypass is not considered here.
        if (claim.isOwner(player.getUniqueId())) {
            player.sendPlainMessage("Friends: " + (claim.friendCount() == 0 ? "none" : names(claim)));
            return true;
        }
        Friend friend = claim.friend(player.getUniqueId());
        if (friend != null) {
            player.sendPlainMessage("You can: " + allowed(friend));
        }
        return true;
    }

    private boolean friends(Player player) {
        // owned() has already told the player why when it returns null.
        Claim claim = owned(player);
        if (claim == null) return true;
        if (claim.friendCount() == 0) {
            player.sendPlainMessage("This claim has no friends.");
            return true;
        }
        for (Friend friend : claim.friends()) {
            player.sendPlainMessage(friend.name() + ": " + allowed(friend));
        }
        return true;
    }

    private boolean transfer(Player player, String[] args) {
        // Exactly one name is required; extra words are refused rather than ignored.
        if (args.length != 2) {
            player.sendPlainMessage("Use /claim transfer <player> while standing in your claim.");
            return true;
        }
        Claim claim = plugin.claims().at(player.getLocation());
        // Unlike unclaim and name, transfer has no bypass: only the owner can give a claim away.
        if (claim == null || !claim.isOwner(player.getUniqueId())) {
            player.sendPlainMessage("Stand inside a claim you own to transfer it.");
            return true;
        }
        OfflinePlayer recipient = findPlayer(args[1]);
        if (recipient == null) {
            player.sendPlainMessage("That player has not joined this server.");
            return true;
        }
        if (claim.isOwner(recipient.getUniqueId())) {
            player.sendPlainMessage("You already own this claim.");
            return true;
        }
        // The recipient's claim limit is checked just as in create.
        if (plugin.claims().countOwned(recipient.getUniqueId()) >= plugin.claims().zone().maxClaims()) {
            player.sendPlainMessage(recipient.getName() + " has reached the claim limit.");
            return true;
        }
        try {
            plugin.claims().transfer(claim, recipient.getUniqueId(), recipient.getName());
        } catch (IOException e) {
            player.sendPlainMessage("The transfer could not be saved.");
            plugin.getLogger().warning("Could not save claims.yml: " + e.getMessage());
            return true;
        }
        player.sendPlainMessage("Transferred your claim to " + recipient.getName() + ".");
        // Only a recipient who is online is told.
        if (recipient instanceof Player online) {
            online.sendPlainMessage(player.getName() + " transferred a claim to you. Use /claim list to find it.");
        }
        return true;
    }

    private boolean friend(Player player, String[] args) {
        // The second word is add, remove, or else the name of an existing friend whose permissions
        // are shown or changed, as in /claim friend Alex chests on.
        if (args.length < 2) return help(player);
        Claim claim = owned(player);
        if (claim == null) return true;
        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("add")) {
            // add takes a name and an optional duration, so 3 or 4 arguments; anything else shows
            // help.
            return args.length == 3 || args.length == 4
                    ? addFriend(player, claim, args) : help(player);
        }
        if (action.equals("remove")) {
            // Words after the name are ignored.
            return args.length >= 3 ? removeFriend(player, claim, args[2]) : help(player);
        }

        Friend friend = friendByName(claim, args[1]);
        if (friend == null) {
            player.sendPlainMessage("That friend is not on this claim.");
            return true;
        }
        if (args.length == 2) {
            player.sendPlainMessage(friend.name() + ": " + allowed(friend));
            return true;
        }
        // A friend name and a permission without on or off shows help.
        if (args.length < 4) return help(player);
        Boolean value = parseBool(args[3]);
        if (value == null) {
            player.sendPlainMessage("Use on or off.");
            return true;
        }
        // A copy is taken before the change, so the undo passed to saveFriendChange can put the
        // old permissions back if the save fails.
        Friend before = friend.copy();
        // all sets every permission; any other word must be a FriendPerm key, and it is checked
        // before anything changes.
        if (args[2].equalsIgnoreCase("all")) friend.setAll(value);
        else {
            FriendPerm perm = FriendPerm.byKey(args[2]);
            if (perm == null) {
                player.sendPlainMessage("Permissions: build, chests, use, attack, pickup, all.");
                return true;
            }
            friend.set(perm, value);
        }
        return saveFriendChange(player,
                friend.name() + (value ? " can now " : " can no longer ")
                        + (args[2].equalsIgnoreCase("all") ? "do everything here." : "use " + args[2] + "."),
                () -> claim.addFriend(before));
    }

    private boolean addFriend(Player player, Claim claim, String[] args) {
        OfflinePlayer found = findPlayer(args[2]);
        if (found == null) {
            player.sendPlainMessage("That player has not joined this server.");
            return true;
        }
        if (claim.isOwner(found.getUniqueId())) {
            player.sendPlainMessage("You already own this claim.");
            return true;
        }
        // The friend limit is checked before the duplicate check, so on a full claim re-adding an
        // existing friend reports the limit.
        if (claim.friendCount() >= plugin.claims().zone().maxFriends()) {
            player.sendPlainMessage("This claim already has " + plugin.claims().zone().maxFriends() + " friends.");
            return true;
        }
        if (claim.isFriend(found.getUniqueId())) {
            player.sendPlainMessage(found.getName() + " is already a friend here.");
            return true;
        }
        // 0 means no expiry; allowed() prints no until part for it.
        long expiresAt = 0;
        if (args.length == 4) {
            Duration duration = TimeSpan.parse(args[3]);
            if (duration == null) {
                player.sendPlainMessage("Use a time like 30m, 1h or 1d.");
                return true;
            }
            // The expiry is an absolute epoch-millisecond time, so 1h given at time t is stored as
            // t + 3600000.
            expiresAt = System.currentTimeMillis() + duration.toMillis();
        }
        // New friends start with the zone's default permissions from newFriend().
        Friend friend = new Friend(found.getUniqueId(), found.getName(),
                plugin.claims().zone().newFriend(), expiresAt);
        // Any entry stored under the same id is removed and kept, so the undo can restore it after
        // taking the new one out.
        Friend previous = claim.removeFriend(friend.id());
        claim.addFriend(friend);
        return saveFriendChange(player,
                "Added " + friend.name() + ". They can: " + allowed(friend)
                        + ". Change one with /claim friend " + friend.name() + " chests on",
                () -> {
                    claim.removeFriend(friend.id());
                    if (previous != null) claim.addFriend(previous);
                });
    }

    private boolean removeFriend(Player player, Claim claim, String name) {
        // Names are matched ignoring case against the names stored on the claim, not against
        // current player names.
        Friend friend = friendByName(claim, name);
        if (friend == null) {
            player.sendPlainMessage("That friend is not on this claim.");
            return true;
        }
        // Removed in memory first; the undo re-adds the same Friend if the save fails.
        claim.removeFriend(friend.id());
        return saveFriendChange(player, "Removed " + friend.name() + " from this claim.",
                () -> claim.addFriend(friend));
    }

    /**
     * The friend handlers change the claim in memory, then this saves it. On failure undo runs
     * before the message, so memory matches the last good save; the success message is sent only
     * after a good save.
     */
    private boolean saveFriendChange(Player player, String message, Runnable undo) {
        try {
            plugin.claims().save();
        } catch (IOException e) {
            undo.run();
            player.sendPlainMessage("That change could not be saved.");
            plugin.getLogger().warning("Could not save claims.yml: " + e.getMessage());
            return true;
        }
        player.sendPlainMessage(message);
        return true;
    }

    /**
     * Returns the claim at the player's location if they own it or hold bypass; otherwise it sends
     * the reason and returns null, so callers only need to return.
     */
    private Claim owned(Player player) {
        Claim claim = plugin.claims().at(player.getLocation());
        if (claim == null) {
            player.sendPlainMessage("Stand inside your claim first.");
            return null;
        }
        if (!claim.isOwner(player.getUniqueId()) && !player.hasPermission("survivaltools.bypass")) {
            player.sendPlainMessage("Only " + claim.ownerName() + " can edit friends here.");
            return null;
        }
        return claim;
    }

    private static Friend friendByName(Claim claim, String name) {
        // The first case-insensitive match wins.
        for (Friend friend : claim.friends()) if (friend.name().equalsIgnoreCase(name)) return friend;
        return null;
    }

    private static OfflinePlayer findPlayer(String name) {
        // An exact online name wins; otherwise every player known to the server is scanned
        // ignoring case, skipping entries with no stored name. Null means no match was found.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            if (offline.getName() != null && offline.getName().equalsIgnoreCase(name)) return offline;
        }
        return null;
    }

    private static String names(Claim claim) {
        StringBuilder names = new StringBuilder();
        for (Friend friend : claim.friends()) {
            if (!names.isEmpty()) names.append(", ");
            names.append(friend.name());
        }
        return names.toString();
    }

    private static String allowed(Friend friend) {
        StringBuilder out = new StringBuilder();
        // Permissions are listed in FriendPerm declaration order, joined by commas, or nothing if
        // none is allowed; an expiry other than 0 adds the end time.
        for (FriendPerm perm : FriendPerm.values()) {
            if (friend.allows(perm)) {
                if (!out.isEmpty()) out.append(", ");
                out.append(perm.key());
            }
        }
        String permissions = out.isEmpty() ? "nothing" : out.toString();
        return friend.expiresAt() == 0 ? permissions
                : permissions + " (until " + EXPIRY.format(Instant.ofEpochMilli(friend.expiresAt())) + ")";
    }

    private static Boolean parseBool(String text) {
        // Accepts on, true or yes and off, false or no in any case; anything else gives null so
        // the caller can report it.
        String value = text.toLowerCase(Locale.ROOT);
        if (value.equals("on") || value.equals("true") || value.equals("yes")) return true;
        if (value.equals("off") || value.equals("false") || value.equals("no")) return false;
        return null;
    }

    private static boolean isNumber(String text) {
        // Only digits pass, so signs and spaces are rejected; parseInt then catches numbers too
        // large for an int, such as 99999999999, which onCommand treats as an unknown word and
        // answers with help.
        if (text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /* The chunk sizes offered are the squares that fit the configured
       minimum and maximum. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("survivaltools")) {
            // Only the reload word is offered, and only to senders who may use it.
            return args.length == 1 && sender.hasPermission("survivaltools.reload")
                    ? match(args[0], List.of("reload")) : List.of();
        }
        // Non-players and servers with claims off get no suggestions, matching what onCommand
        // allows.
        if (!(sender instanceof Player player) || !plugin.settings().claims()) return List.of();
        if (command.getName().equalsIgnoreCase("unclaim")) return List.of();
        // The first word offers the subcommands plus the square chunk counts.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(List.of("help", "list", "name", "info", "friends", "friend", "transfer", "resize", "zone"));
            options.addAll(sizes());
            return match(args[0], options);
        }
        if (args[0].equalsIgnoreCase("zone") && args.length == 2) return match(args[1], sizes());
        if (args[0].equalsIgnoreCase("resize") && args.length == 2) {
            List<String> options = new ArrayList<>(sizes());
            options.add("confirm");
            options.add("cancel");
            return match(args[1], options);
        }
        if (args[0].equalsIgnoreCase("transfer") && args.length == 2) return match(args[1], onlineNames());
        if (!args[0].equalsIgnoreCase("friend")) return List.of();
        // Friend names come from the claim the player stands in; with no claim there, only add and
        // remove are offered.
        Claim claim = plugin.claims().at(player.getLocation());
        if (args.length == 2) {
            List<String> options = new ArrayList<>(List.of("add", "remove"));
            if (claim != null) for (Friend friend : claim.friends()) options.add(friend.name());
            return match(args[1], options);
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("add")) return match(args[2], onlineNames());
        if (args.length == 4 && args[1].equalsIgnoreCase("add")) return match(args[3], List.of("30m", "1h", "1d"));
        if (args.length == 3 && args[1].equalsIgnoreCase("remove") && claim != null) {
            return match(args[2], friendNames(claim));
        }
        // A known friend name in the second position leads to the permission words, then on or
        // off.
        if (args.length == 3 && claim != null && friendByName(claim, args[1]) != null) {
            return match(args[2], List.of("build", "chests", "use", "attack", "pickup", "all"));
        }
        // A fourth word outside add falls through to on and off.
        if (args.length == 4) return match(args[3], List.of("on", "off"));
        return List.of();
    }

    private List<String> sizes() {
        ZoneSettings zone = plugin.claims().zone();
        List<String> sizes = new ArrayList<>();
        // Resolving the configured min and max gives the smallest and largest allowed sides; each
        // side between is offered as its square, up to 8 entries, so sides 2 to 20 give 4, 9, 16
        // up to 81. Nothing is offered if either end fails.
        ClaimRegion.Decision min = ClaimRegion.resolve(zone.minChunks(), zone.minChunks(), zone.maxChunks());
        ClaimRegion.Decision max = ClaimRegion.resolve(zone.maxChunks(), zone.minChunks(), zone.maxChunks());
        if (min.ok() && max.ok()) {
            for (int side = min.side(); side <= max.side() && sizes.size() < 8; side++) {
                sizes.add(Integer.toString(side * side));
            }
        }
        return sizes;
    }

    private static List<String> onlineNames() {
        List<String> names = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) names.add(online.getName());
        return names;
    }

    private static List<String> friendNames(Claim claim) {
        List<String> names = new ArrayList<>();
        for (Friend friend : claim.friends()) names.add(friend.name());
        return names;
    }

    private static List<String> match(String prefix, List<String> options) {
        // Case-insensitive prefix match that keeps each option's own spelling; an empty prefix
        // matches everything.
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) matched.add(option);
        }
        return matched;
    }
}
