/*
 * Runs the resize subcommand as a preview that must be confirmed. A valid size request stores a
 * Preview for the player, holding the claim, its region at that moment, the proposed region, a
 * random token and an expiry time. Confirm or cancel act on that stored Preview. current drops it
 * if it has expired or the claim has been replaced, reshaped or given away. Validation runs again
 * when the resize is confirmed, because other claims or settings may change in between.
 */
package nortevo.survivaltools.claim;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;

/**
 * Two-step resizing.
 *
 * <p>/claim resize &lt;chunks&gt; makes a preview centred on the current claim.
 * Confirming it is tied to a token, the player and the claim's state at the
 * time.</p>
 */
final class ClaimResize {

    /**
     * Must match the "60 seconds" wording in the chat message.
     */
    private static final long PREVIEW_MILLIS = 60_000L;

    private final ClaimService claims;
    /**
     * Keyed by player UUID, so each player has at most one preview and a new request replaces the
     * old one.
     */
    private final Map<UUID, Preview> previews = new HashMap<>();

    ClaimResize(ClaimService claims) {
        this.claims = claims;
    }

    boolean execute(Player player, String[] args) {
        if (args.length < 2 || args.length > 3) {
            player.sendPlainMessage("Use /claim resize <chunks>, /claim resize confirm, or /claim resize cancel.");
            return true;
        }

        boolean cancel = args[1].equalsIgnoreCase("cancel");
        if (cancel || args[1].equalsIgnoreCase("confirm")) {
            Preview preview = current(player);
            // A token is required to match only when given; typed "confirm" or "cancel" with no
            // token acts on whatever preview is current.
            if (args.length == 3 && (preview == null || !preview.token.toString().equals(args[2]))) {
                player.sendPlainMessage("That resize preview is no longer active.");
                return true;
            }
            if (cancel) {
                previews.remove(player.getUniqueId());
                player.sendPlainMessage("Claim resize preview canceled.");
                return true;
            }
            return confirm(player, preview);
        }
        if (args.length != 2) {
            player.sendPlainMessage("Use /claim resize <chunks> to preview a new size.");
            return true;
        }

        int requested;
        try {
            // Anything that is not an integer, including "confirm" spelled wrongly, ends up with
            // the usage message.
            requested = Integer.parseInt(args[1]);
        } catch (NumberFormatException exception) {
            player.sendPlainMessage("Use /claim resize <chunks> to preview a new size.");
            return true;
        }

        Claim claim = claims.at(player.getLocation());
        if (claim == null || !claim.isOwner(player.getUniqueId())) {
            player.sendPlainMessage("Stand inside a claim you own to resize it.");
            return true;
        }
        ClaimRegion.Decision size = ClaimRegion.resolve(requested,
                claims.zone().minChunks(), claims.zone().maxChunks());
        // requested < 1 is refused here because resolve treats values below 1 as 1 and would
        // otherwise accept them.
        if (requested < 1 || !size.ok()) {
            player.sendPlainMessage("The claim must use a size allowed by this server.");
            return true;
        }
        if (size.side() == claim.region().side()) {
            player.sendPlainMessage("Your claim already covers " + size.chunks() + " chunks.");
            return true;
        }

        ClaimRegion proposed = claim.region().resized(size.side());
        if (!valid(player, claim, proposed)) return true;

        long now = System.currentTimeMillis();
        // Expired previews from any player are cleared here, since current only clears the
        // caller's own.
        previews.values().removeIf(preview -> preview.expiresAt <= now);
        UUID token = UUID.randomUUID();
        previews.put(player.getUniqueId(),
                new Preview(claim, claim.region(), proposed, token, now + PREVIEW_MILLIS));

        int x = proposed.minChunkX() << 4;
        int z = proposed.minChunkZ() << 4;
        // End coordinates are inclusive: minChunkX 2 with side 3 runs from block 32 to 32 + 48 - 1
        // = 79.
        player.sendPlainMessage("Blue border preview: " + proposed.chunks() + " chunks, from "
                + x + ", " + z + " to " + (x + proposed.blocks() - 1)
                + ", " + (z + proposed.blocks() - 1) + ".");
        // The clickable buttons include the token, so clicking an old message after a newer
        // preview fails the token check.
        player.sendMessage(Component.text("Preview lasts 60 seconds. ")
                .append(Component.text("[Confirm]", NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.runCommand("/claim resize confirm " + token)))
                .append(Component.text(" "))
                .append(Component.text("[Cancel]", NamedTextColor.GRAY)
                        .clickEvent(ClickEvent.runCommand("/claim resize cancel " + token))));
        return true;
    }

    /**
     * Returns the proposed region only while the player is in the claim's world, by a
     * case-insensitive world name match, and null otherwise.
     */
    ClaimRegion preview(Player player) {
        Preview preview = current(player);
        return preview != null && preview.claim.world()
                .equalsIgnoreCase(player.getWorld().getName()) ? preview.proposed : null;
    }

    private boolean confirm(Player player, Preview preview) {
        if (preview == null) {
            player.sendPlainMessage("Start a new preview with /claim resize <chunks>.");
            return true;
        }
        if (!preview.claim.world().equalsIgnoreCase(player.getWorld().getName())) {
            player.sendPlainMessage("Return to the claim's world to confirm the resize.");
            return true;
        }
        // Runs the checks again because another claim, the spawn area or the size limits may have
        // changed since the preview.
        if (!valid(player, preview.claim, preview.proposed)) return true;
        try {
            claims.resize(preview.claim, preview.proposed);
        } catch (IOException exception) {
            player.sendPlainMessage("The resize could not be saved.");
            return true;
        }
        previews.remove(player.getUniqueId());
        player.sendPlainMessage("Your claim now covers " + preview.proposed.chunks() + " chunks.");
        return true;
    }

    /**
     * Identity checks drop the preview if the service now holds a different claim object for that
     * id, or if the claim's region object is no longer the one recorded when the preview was made.
     */
    private Preview current(Player player) {
        UUID id = player.getUniqueId();
        Preview preview = previews.get(id);
        if (preview != null && (preview.expiresAt <= System.currentTimeMillis()
                || claims.find(preview.claim.id()) != preview.claim
                || preview.claim.region() != preview.original
                || !preview.claim.isOwner(id))) {
            previews.remove(id);
            return null;
        }
        return preview;
    }

    private boolean valid(Player player, Claim claim, ClaimRegion proposed) {
        ZoneSettings zone = claims.zone();
        // Runs the proposed chunk count back through resolve so a limit changed after the preview
        // is still respected.
        ClaimRegion.Decision size = ClaimRegion.resolve(proposed.chunks(),
                zone.minChunks(), zone.maxChunks());
        if (zone.disabled(claim.world()) || !size.ok()) {
            player.sendPlainMessage("That claim size is unavailable in this world.");
            return false;
        }
        if (claims.overlapsSpawn(claim.world(), proposed)) {
            player.sendPlainMessage("That overlaps the spawn zone.");
            return false;
        }
        // Passing the claim itself leaves it out of the overlap search.
        Claim overlap = claims.overlap(claim.world(), proposed, claim);
        if (overlap != null) {
            player.sendPlainMessage("That overlaps land claimed by " + overlap.ownerName() + ".");
            return false;
        }
        return true;
    }

    /**
     * `original` records the region at preview time so current can tell when the claim has changed
     * since.
     */
    private record Preview(Claim claim, ClaimRegion original, ClaimRegion proposed,
                           UUID token, long expiresAt) {
    }
}
