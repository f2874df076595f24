/*
 * Builds the chest-style claim menus: a player's claim list, a page per claim, resize sizes,
 * friends and their permissions, player pickers and duration choices. Each screen is rebuilt from
 * the current claim state whenever it opens. Every change is sent as a survivaltools command, so
 * the command handlers do the actual work and checks. Buttons carry only the claim and player
 * UUIDs, and look them up again when clicked. The `back` consumer is passed down through every
 * screen so the claim list can always return to whichever screen opened it.
 */
package nortevo.survivaltools.claim;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import nortevo.survivaltools.SurvivalToolsPlugin;
import nortevo.survivaltools.menu.InventoryMenus;

/**
 * The claim menus. Their actions go through the survivaltools:claim and
 * survivaltools:unclaim commands.
 */
public final class ClaimMenu {

    private final SurvivalToolsPlugin plugin;
    private final InventoryMenus menus;

    public ClaimMenu(SurvivalToolsPlugin plugin, InventoryMenus menus) {
        this.plugin = plugin;
        this.menus = menus;
    }

    /**
     * `back` is the action run by the list's back button; it is handed unchanged to every deeper
     * screen.
     */
    public void open(Player player, Consumer<Player> back) {
        if (!allowed(player)) return;

        // Sorts by world and then by name, so claims in the same world stay next to each other.
        List<InventoryMenus.Button> entries = plugin.claims().ownedBy(player.getUniqueId()).stream()
                .sorted(Comparator.comparing(Claim::world).thenComparing(claim -> claim.name()))
                .map(claim -> new InventoryMenus.Button(Material.MAP, displayName(claim),
                        claimDetails(claim), viewer -> openClaim(viewer, claim.id(), back)))
                .toList();

        InventoryMenus.Button create = new InventoryMenus.Button(Material.FILLED_MAP,
                "Claim this land", List.of("Claim " + plugin.claims().zone().defaultChunks()
                        + " chunks at your location."), viewer -> {
                    // The click may come long after the menu opened, so the checks run again
                    // before the command is sent.
                    if (!allowed(viewer)) return;
                    viewer.performCommand("survivaltools:claim");
                    // Reopens the list after the command so a newly created claim appears at once.
                    open(viewer, back);
                });

        menus.browse(player, "Your claims", entries, "No claims", back, create);
    }

    /**
     * Requires ownership but not position, so a claim can be viewed from anywhere; the changing
     * actions behind its buttons check position later.
     */
    private void openClaim(Player player, UUID id, Consumer<Player> back) {
        Claim claim = owned(player, id);
        if (claim == null) return;

        // Uses a 27-slot page: info in slot 4, actions in slots 10 to 16, and back in slot 22.
        InventoryMenus.Page menu = new InventoryMenus.Page(27, "Manage claim");
        // A null action makes this an information-only button.
        menu.put(4, new InventoryMenus.Button(Material.MAP, displayName(claim), claimDetails(claim), null));

        menu.put(10, new InventoryMenus.Button(Material.PLAYER_HEAD, "Friends",
                List.of(claim.friendCount() + " with access"),
                viewer -> openFriends(viewer, id, back)));

        menu.put(12, new InventoryMenus.Button(Material.GLOWSTONE, "Resize claim",
                List.of("Stand inside the claim to preview a new border."),
                viewer -> openSizes(viewer, id, back)));

        menu.put(14, new InventoryMenus.Button(Material.WRITABLE_BOOK, "Transfer claim",
                List.of("Give ownership to another player."),
                viewer -> choosePlayer(viewer, id, PlayerAction.TRANSFER, back)));

        // Without the unclaim permission slot 16 stays empty rather than showing a button that
        // would fail.
        if (player.hasPermission("survivaltools.unclaim")) {
            menu.put(16, new InventoryMenus.Button(Material.BARRIER, "Remove claim",
                    List.of("Removes protection from this land."),
                    viewer -> confirmRemoval(viewer, id, back)));
        }

        menu.back(22, viewer -> open(viewer, back));
        menu.open(player);
    }

    /**
     * Opening the size list already requires standing inside the claim, because each size button
     * closes the menu and starts the chat preview there.
     */
    private void openSizes(Player player, UUID id, Consumer<Player> back) {
        Claim claim = standingIn(player, id);
        if (claim == null) return;
        ZoneSettings zone = plugin.claims().zone();
        // Runs the configured limits through the same resolve step the resize command uses, so the
        // offered sides match what it accepts; for example, minChunks 1 and maxChunks 25 give
        // sides 1 to 5.
        int min = ClaimRegion.resolve(zone.minChunks(), zone.minChunks(), zone.maxChunks()).side();
        int max = ClaimRegion.resolve(zone.maxChunks(), zone.minChunks(), zone.maxChunks()).side();
        List<InventoryMenus.Button> sizes = IntStream.rangeClosed(min, max)
                .filter(side -> side != claim.region().side())
                .mapToObj(side -> new InventoryMenus.Button(Material.MAP,
                        side * side + " chunks",
                        List.of(side + " by " + side + " chunks", "Preview the new border."),
                        viewer -> {
                            if (standingIn(viewer, id) == null) return;
                            // Closes the inventory so the player can see the border preview and
                            // the Confirm and Cancel chat buttons.
                            viewer.closeInventory();
                            // Sends the exact square, for example side 4 as "resize 16", so the
                            // command has no rounding to do.
                            viewer.performCommand("survivaltools:claim resize " + (side * side));
                        }))
                .toList();
        menus.browse(player, "Resize claim", sizes, "No other sizes available",
                viewer -> openClaim(viewer, id, back), null);
    }

    private void confirmRemoval(Player player, UUID id, Consumer<Player> back) {
        Claim claim = standingIn(player, id);
        // Permission is checked here to open the prompt and again on confirm, since it may change
        // while the prompt is open.
        if (claim == null || !player.hasPermission("survivaltools.unclaim")) return;
        menus.confirm(player, "Remove claim?", "Remove protection from " + displayName(claim) + ".",
                viewer -> {
                    if (!viewer.hasPermission("survivaltools.unclaim")) return;
                    // Goes back to the list only if runInside actually issued the command;
                    // otherwise the player stays put after the position message.
                    if (runInside(viewer, id, "unclaim")) open(viewer, back);
                },
                viewer -> openClaim(viewer, id, back));
    }

    /**
     * Like the claim page, viewing friends needs ownership only; adding or changing a friend needs
     * the player to stand inside the claim.
     */
    private void openFriends(Player player, UUID id, Consumer<Player> back) {
        Claim claim = owned(player, id);
        if (claim == null) return;

        List<InventoryMenus.Button> entries = claim.friends().stream()
                .sorted(Comparator.comparing(Friend::name, String.CASE_INSENSITIVE_ORDER))
                .map(friend -> new InventoryMenus.Button(Material.PLAYER_HEAD,
                        friend.name(), List.of(accessDuration(friend)),
                        viewer -> openFriend(viewer, id, friend.id(), back)))
                .toList();

        menus.browse(player, "Claim friends", entries, "No friends with access",
                viewer -> openClaim(viewer, id, back),
                new InventoryMenus.Button(Material.EMERALD, "Add friend",
                        List.of("Choose permanent or temporary access."),
                        viewer -> choosePlayer(viewer, id, PlayerAction.ADD_FRIEND, back)));
    }

    /**
     * A friend can be removed between building the list and this click, so a missing friend sends
     * the player back to a fresh list.
     */
    private void openFriend(Player player, UUID claimId, UUID friendId, Consumer<Player> back) {
        Claim claim = owned(player, claimId);
        if (claim == null) return;
        Friend friend = claim.friend(friendId);
        if (friend == null) {
            player.sendPlainMessage("That player no longer has access.");
            openFriends(player, claimId, back);
            return;
        }

        InventoryMenus.Page menu = new InventoryMenus.Page(27, "Friend permissions");
        menu.put(4, new InventoryMenus.Button(Material.PLAYER_HEAD,
                friend.name(), List.of(accessDuration(friend)), null));

        // Permission toggles fill slots from 10 upward in enum order; the five FriendPerm
        // constants covered by permissionName fill slots 10 to 14, ahead of the Remove button at
        // 16.
        int slot = 10;
        for (FriendPerm permission : FriendPerm.values()) {
            // The lime or gray dye reflects the state read now; changePermission reopens this page
            // so it is redrawn after a toggle.
            boolean enabled = friend.allows(permission);
            menu.put(slot++, new InventoryMenus.Button(
                    enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                    permissionName(permission),
                    List.of(enabled ? "Allowed. Click to remove access." : "Disabled. Click to allow access."),
                    viewer -> changePermission(viewer, claimId, friendId, permission, back)));
        }

        menu.put(16, new InventoryMenus.Button(Material.BARRIER, "Remove friend", List.of(),
                viewer -> {
                    Claim current = standingIn(viewer, claimId);
                    // Reads the friend again when clicked, because the command takes the friend's
                    // current name, not the UUID.
                    Friend member = current == null ? null : current.friend(friendId);
                    if (member != null) viewer.performCommand("survivaltools:claim friend remove " + member.name());
                    openFriends(viewer, claimId, back);
                }));
        menu.back(22, viewer -> openFriends(viewer, claimId, back));
        menu.open(player);
    }

    /**
     * Toggles one permission: it sends "off" when the friend has it now and "on" otherwise, then
     * redraws the page from the new state.
     */
    private void changePermission(Player player, UUID claimId, UUID friendId,
                                  FriendPerm permission, Consumer<Player> back) {
        Claim claim = standingIn(player, claimId);
        if (claim == null) return;
        Friend friend = claim.friend(friendId);
        if (friend != null) {
            player.performCommand("survivaltools:claim friend " + friend.name()
                    + " " + permission.key() + (friend.allows(permission) ? " off" : " on"));
        }
        openFriend(player, claimId, friendId, back);
    }

    /**
     * Lists online players who could receive the action: never the owner, and for adding friends
     * not players who already have access. Transfer may go to an existing friend.
     */
    private void choosePlayer(Player player, UUID id, PlayerAction action, Consumer<Player> back) {
        Claim claim = standingIn(player, id);
        if (claim == null) return;
        List<InventoryMenus.Button> players = plugin.getServer().getOnlinePlayers().stream()
                .filter(other -> !claim.isOwner(other.getUniqueId())
                        && (action == PlayerAction.TRANSFER || !claim.isFriend(other.getUniqueId())))
                .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
                .map(other -> new InventoryMenus.Button(Material.PLAYER_HEAD, other.getName(),
                        List.of(), viewer -> {
                            // Only the UUID is captured, so the next screen can detect that the
                            // chosen player has logged off since.
                            if (action == PlayerAction.TRANSFER) confirmTransfer(viewer, id, other.getUniqueId(), back);
                            else chooseDuration(viewer, id, other.getUniqueId(), back);
                        }))
                .toList();
        if (action == PlayerAction.TRANSFER) {
            menus.browse(player, "Transfer claim", players, "No players available",
                    viewer -> openClaim(viewer, id, back), null);
        } else {
            menus.browse(player, "Add claim friend", players, "No players available",
                    viewer -> openFriends(viewer, id, back), null);
        }
    }

    /**
     * The recipient is checked when the prompt opens and again on confirm, because they may log
     * off in between.
     */
    private void confirmTransfer(Player player, UUID claimId, UUID recipient, Consumer<Player> back) {
        Claim claim = standingIn(player, claimId);
        Player other = plugin.getServer().getPlayer(recipient);
        if (claim == null || other == null) {
            player.sendPlainMessage("That transfer is no longer available.");
            return;
        }
        menus.confirm(player, "Transfer claim?",
                "Give " + displayName(claim) + " to " + other.getName() + ".", viewer -> {
                    Player target = plugin.getServer().getPlayer(recipient);
                    if (target == null) {
                        viewer.sendPlainMessage("That player went offline.");
                        return;
                    }
                    // Uses the recipient's name from the time of the click, since the command
                    // takes a name.
                    if (runInside(viewer, claimId, "claim transfer " + target.getName())) {
                        // After a transfer the player no longer owns the claim, so the menu
                        // returns to their claim list, not the claim page.
                        open(viewer, back);
                    }
                }, viewer -> openClaim(viewer, claimId, back));
    }

    /**
     * Offers permanent or timed access; the time strings are passed unchanged to the friend add
     * command.
     */
    private void chooseDuration(Player player, UUID claimId, UUID recipient, Consumer<Player> back) {
        Claim claim = standingIn(player, claimId);
        Player other = plugin.getServer().getPlayer(recipient);
        if (claim == null || other == null) {
            player.sendPlainMessage("That player is no longer available.");
            return;
        }
        InventoryMenus.Page menu = new InventoryMenus.Page(27, "Access duration");
        menu.put(4, new InventoryMenus.Button(Material.PLAYER_HEAD, other.getName(), List.of(), null));
        durationButton(menu, 10, "Permanent", "", claimId, recipient, back);
        durationButton(menu, 12, "30 minutes", "30m", claimId, recipient, back);
        durationButton(menu, 14, "1 hour", "1h", claimId, recipient, back);
        durationButton(menu, 16, "1 day", "1d", claimId, recipient, back);
        menu.back(22, viewer -> openFriends(viewer, claimId, back));
        menu.open(player);
    }

    private void durationButton(InventoryMenus.Page menu, int slot, String title, String time,
                                UUID claimId, UUID recipient, Consumer<Player> back) {
        menu.put(slot, new InventoryMenus.Button(Material.CLOCK, title, List.of(), viewer -> {
            Player target = plugin.getServer().getPlayer(recipient);
            if (target == null) {
                viewer.sendPlainMessage("That player went offline.");
                return;
            }
            // An empty time means permanent access and adds no argument; for example "30m" gives
            // "claim friend add Name 30m", while permanent gives "claim friend add Name".
            String suffix = time.isEmpty() ? "" : " " + time;
            if (runInside(viewer, claimId, "claim friend add " + target.getName() + suffix)) {
                openFriends(viewer, claimId, back);
            }
        }));
    }

    /**
     * Returns true when the command was issued, not when it succeeded; callers use it only to
     * decide whether to move to another screen.
     */
    private boolean runInside(Player player, UUID id, String command) {
        if (standingIn(player, id) == null) return false;
        player.performCommand("survivaltools:" + command);
        return true;
    }

    /**
     * Compares by identity, so the claim at the player's location must be the same object the
     * service returned for this UUID. Each failure already messages the player, so callers just
     * return on null.
     */
    private Claim standingIn(Player player, UUID id) {
        Claim claim = owned(player, id);
        if (claim == null) return null;
        if (plugin.claims().at(player.getLocation()) != claim) {
            player.sendPlainMessage("Stand inside this claim to make changes.");
            return null;
        }
        return claim;
    }

    /**
     * Also applies the general allowed check, so every caller that looks up a claim through here
     * respects the permission and the settings switch.
     */
    private Claim owned(Player player, UUID id) {
        if (!allowed(player)) return null;
        Claim claim = plugin.claims().find(id);
        if (claim == null || !claim.isOwner(player.getUniqueId())) {
            player.sendPlainMessage("That claim is no longer available.");
            return null;
        }
        return claim;
    }

    /**
     * Requires the claim permission, claims enabled in the plugin settings, and the claim service
     * not being reported as broken.
     */
    private boolean allowed(Player player) {
        return player.hasPermission("survivaltools.claim")
                && plugin.settings().claims() && !plugin.claims().broken();
    }

    /**
     * An unnamed claim falls back to naming its world.
     */
    private static String displayName(Claim claim) {
        return claim.name().isEmpty() ? "Claim in " + claim.world() : claim.name();
    }

    private static List<String> claimDetails(Claim claim) {
        ClaimRegion region = claim.region();
        // Shifting by 4 turns the first chunk into its first block, and half the width is added to
        // reach the centre; for example minChunkX -2 with side 3 gives -32 + 24 = -8.
        int x = (region.minChunkX() << 4) + region.blocks() / 2;
        int z = (region.minChunkZ() << 4) + region.blocks() / 2;
        return List.of(claim.world() + " " + x + ", " + z, region.chunks() + " chunks");
    }

    /**
     * An expiry of 0 marks permanent access. Otherwise the time left is rounded up to whole
     * minutes and never shown below 1; for example 90,001 ms gives 2 min, and an already passed
     * expiry still shows 1 min.
     */
    private static String accessDuration(Friend friend) {
        if (friend.expiresAt() == 0L) return "Permanent access";
        long minutes = Math.max(1, Math.ceilDiv(friend.expiresAt()
                - System.currentTimeMillis(), 60_000));
        return "Temporary access ends in " + minutes + " min";
    }

    private static String permissionName(FriendPerm permission) {
        // This switch expression has no default, so adding a FriendPerm constant without a label
        // here stops compilation.
        return switch (permission) {
            case BUILD -> "Place and break blocks";
            case CHESTS -> "Open containers";
            case USE -> "Use doors and blocks";
            case ATTACK -> "Attack mobs";
            case PICKUP -> "Pick up dropped items";
        };
    }

    /**
     * Decides which players the picker filters out and which screen a picked player leads to.
     */
    private enum PlayerAction {
        TRANSFER,
        ADD_FRIEND
    }
}
