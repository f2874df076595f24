/*
 * Each time it runs with claims enabled, draws land borders as dust particles sent to each online
 * player. A pending resize preview from the claim commands is drawn first and ignores the borders
 * preference. Players with borders on also see the claims they own in their current world, and the
 * spawn zone if they hold the admin permission. The draw helper turns the region's chunk bounds
 * into block edges and skips regions far from the player. It then places one particle per block
 * along each edge within range, at the player's foot height.
 */
package nortevo.survivaltools.claim;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import nortevo.survivaltools.SurvivalToolsPlugin;

/** Periodically renders land borders. A pending resize preview is drawn in blue; the player's own lands
 *  (and the spawn zone, for admins) are outlined in yellow within {@value #RANGE} blocks when the player
 *  has borders shown. */
public final class BorderTask extends BukkitRunnable {

    /**
     * Distance in blocks, checked separately on X and Z, so the visible window is a square around
     * the player.
     */
    private static final double RANGE = 48.0;
    private static final Particle.DustOptions GLOW = new Particle.DustOptions(Color.fromRGB(255, 196, 60), 1.5f);
    private static final Particle.DustOptions PREVIEW = new Particle.DustOptions(Color.fromRGB(65, 170, 255), 1.5f);

    private final SurvivalToolsPlugin plugin;
    private final ClaimCommands commands;

    public BorderTask(SurvivalToolsPlugin plugin, ClaimCommands commands) {
        this.plugin = plugin;
        this.commands = commands;
    }

    @Override
    public void run() {
        if (!plugin.settings().claims()) return;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // The resize preview is drawn regardless of the borders toggle.
            ClaimRegion preview = commands.resizePreview(player);
            if (preview != null) draw(player, preview, PREVIEW);
            if (!plugin.preferences().borders(player)) continue;

            World world = player.getWorld();
            for (Claim claim : plugin.claims().ownedBy(player.getUniqueId())) {
                // World names are compared ignoring case, and claims in other worlds are skipped.
                if (claim.world().equalsIgnoreCase(world.getName())) draw(player, claim.region(), GLOW);
            }
            SpawnZone spawn = plugin.claims().spawn();
            // The spawn zone may be unset (null), which skips it.
            if (player.hasPermission("survivaltools.admin") && spawn != null
                    && spawn.world().equalsIgnoreCase(world.getName())) {
                draw(player, spawn.region(), GLOW);
            }
        }
    }

    /** Draws the parts of the region's four borders that lie within {@link #RANGE} of the player. */
    private void draw(Player player, ClaimRegion r, Particle.DustOptions dust) {
        // Shifting left by 4 multiplies by 16 to turn chunk coordinates into block coordinates,
        // e.g. chunk -3 becomes block -48.
        int minX = r.minChunkX() << 4;
        int minZ = r.minChunkZ() << 4;
        // The max edge is the first block past the last chunk, so the line sits on the outer
        // boundary. For example, minChunkX 2 and side 3 cover blocks 32 to 79, and the edge lines
        // are drawn at 32 and 80.
        int maxX = minX + (r.side() << 4);
        int maxZ = minZ + (r.side() << 4);
        Location loc = player.getLocation();
        // Cheap skip: whole region nowhere near the player.
        int pcx = loc.getBlockX() >> 4, pcz = loc.getBlockZ() >> 4;
        // Uses a margin of 4 chunks (64 blocks) around the region on each side, which is wider
        // than RANGE, so no edge within range is skipped.
        if (pcx < r.minChunkX() - 4 || pcx > r.minChunkX() + r.side() + 3
                || pcz < r.minChunkZ() - 4 || pcz > r.minChunkZ() + r.side() + 3) return;

        // All border particles share the player's block Y, so the outline follows the player's
        // height instead of the terrain.
        int y = loc.getBlockY();
        // Both loops include both ends, so corners are drawn (once by each loop).
        for (int x = minX; x <= maxX; x++) {
            if (Math.abs(x - loc.getX()) > RANGE) continue;
            if (Math.abs(minZ - loc.getZ()) <= RANGE) glow(player, x, y, minZ, dust);
            if (Math.abs(maxZ - loc.getZ()) <= RANGE) glow(player, x, y, maxZ, dust);
        }
        for (int z = minZ; z <= maxZ; z++) {
            if (Math.abs(z - loc.getZ()) > RANGE) continue;
            if (Math.abs(minX - loc.getX()) <= RANGE) glow(player, minX, y, z, dust);
            if (Math.abs(maxX - loc.getX()) <= RANGE) glow(player, maxX, y, z, dust);
        }
    }

    private static void glow(Player player, int x, int y, int z, Particle.DustOptions dust) {
        // The +0.5 offsets center the particle in the block column, and +0.15 lifts it just above
        // the feet. A count of 1 with zero spread and speed keeps it in place.
        player.spawnParticle(Particle.DUST, x + 0.5, y + 0.15, z + 0.5, 1, 0, 0, 0, 0, dust);
    }
}
