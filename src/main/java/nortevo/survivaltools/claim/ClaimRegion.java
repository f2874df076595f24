/*
 * Models a claim as a square of chunks, given by its lowest chunk X and Z and a side length. It
 * builds regions around a block position, resizes them around their centre, and turns a requested
 * chunk count into an allowed whole square within the configured limits.
 */
package nortevo.survivaltools.claim;

/** The square of land a claim covers, aligned to chunks. */
public final class ClaimRegion {

    /** Why a size was refused. */
    public enum Fail {
        TOO_SMALL,
        TOO_BIG
    }

    /**
     * The outcome of resolving a requested size.
     * @param side the actual side in chunks (a whole square root).
     * @param chunks the actual number of chunks.
     * @param rounded true when the actual number differs from the request.
     * @param fail why it failed, or null when the size is valid.
     */
    public record Decision(int side, int chunks, boolean rounded, Fail fail) {
        public boolean ok() {
            return fail == null;
        }

        /**
         * A failed decision has zero side and chunks, so callers must check ok() before using
         * them.
         */
        static Decision fail(Fail fail) {
            return new Decision(0, 0, false, fail);
        }
    }

    private final int minChunkX;
    private final int minChunkZ;
    private final int side;

    public ClaimRegion(int minChunkX, int minChunkZ, int side) {
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        this.side = side;
    }

    public int minChunkX() {
        return minChunkX;
    }

    public int minChunkZ() {
        return minChunkZ;
    }

    public int side() {
        return side;
    }

    public int chunks() {
        return side * side;
    }

    public int blocks() {
        return side * 16;
    }

    /**
     * Min bounds are inclusive and max bounds are exclusive; side 3 from chunk 0 covers chunks 0,
     * 1 and 2.
     */
    public boolean contains(int chunkX, int chunkZ) {
        return chunkX >= minChunkX && chunkX < minChunkX + side
                && chunkZ >= minChunkZ && chunkZ < minChunkZ + side;
    }

    /** Keeps the claim's centre when its size changes. */
    public ClaimRegion resized(int newSide) {
        // floorDiv keeps the centre: shrinking side 5 to 3 shifts the minimum up by 1, while
        // growing 4 to 5 gives floorDiv(-1, 2) = -1, so the extra row goes on the low side.
        int offset = Math.floorDiv(side - newSide, 2);
        return new ClaimRegion(minChunkX + offset, minChunkZ + offset, newSide);
    }

    /** A square of {@code side} chunks around the given block position. */
    public static ClaimRegion around(int blockX, int blockZ, int side) {
        // The arithmetic shift and floorMod stay correct for negative coordinates: block -1 is in
        // chunk -1 at offset 15.
        return new ClaimRegion(minChunk(blockX >> 4, Math.floorMod(blockX, 16), side),
                minChunk(blockZ >> 4, Math.floorMod(blockZ, 16), side), side);
    }

    /**
     * The claim's first chunk on one axis. For an even side, the half of the chunk
     * the block is in chooses the offset.
     */
    public static int minChunk(int chunk, int blockInChunk, int side) {
        int offset = side / 2;
        // For side 4 and chunk 10, a block in the low half gives chunks 8 to 11 and one in the
        // high half gives 9 to 12.
        if (side % 2 == 0 && blockInChunk >= 8) offset = side / 2 - 1;
        return chunk - offset;
    }

    /**
     * Rounds the request up to the next square and compares it with the configured
     * limits.
     */
    public static Decision resolve(int requested, int minChunks, int maxChunks) {
        // With min 5 and max 5, minSide is 3 but maxSide is 2, so maxSide is raised to 3. A
        // request of 10 with limits 4 and 100 gives side 4, 16 chunks, rounded true. Values below
        // 1 are treated as 1.
        int minSide = ceilSqrt(Math.max(1, minChunks));
        int maxSide = floorSqrt(Math.max(minChunks, maxChunks));
        if (maxSide < minSide) maxSide = minSide;
        int side = ceilSqrt(Math.max(1, requested));
        if (side < minSide) return Decision.fail(Fail.TOO_SMALL);
        if (side > maxSide) return Decision.fail(Fail.TOO_BIG);
        int chunks = side * side;
        return new Decision(side, chunks, chunks != requested, null);
    }

    private static int ceilSqrt(int value) {
        return Math.max(1, (int) Math.ceil(Math.sqrt(value)));
    }

    private static int floorSqrt(int value) {
        return Math.max(1, (int) Math.floor(Math.sqrt(value)));
    }
}
