/*
 * Tests of ClaimRegion's rules: turning a requested chunk count into an allowed square, placing a
 * square around a block, and resizing around the centre, negative coordinates included.
 */
package nortevo.survivaltools.claim;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClaimRegionTest {
    private static int[] at(ClaimRegion r) { return new int[]{r.minChunkX(), r.minChunkZ(), r.side()}; }

    @Test
    void resolveRoundsUpAndKeepsLimits() {
        assertEquals(new ClaimRegion.Decision(4, 16, true, null), ClaimRegion.resolve(10, 4, 100));
        assertEquals(new ClaimRegion.Decision(3, 9, false, null), ClaimRegion.resolve(9, 4, 100));
        assertEquals(ClaimRegion.Decision.fail(ClaimRegion.Fail.TOO_SMALL), ClaimRegion.resolve(1, 4, 64));
        // A maximum that is no square rounds down: 63 allows side 7, so 50 (side 8) is too big.
        assertEquals(ClaimRegion.Decision.fail(ClaimRegion.Fail.TOO_BIG), ClaimRegion.resolve(50, 4, 63));
        // A minimum above the maximum raises the maximum to the minimum's side.
        assertEquals(new ClaimRegion.Decision(3, 9, true, null), ClaimRegion.resolve(5, 5, 5));
        assertEquals(new ClaimRegion.Decision(3, 9, false, null), ClaimRegion.resolve(9, 9, 4));
    }

    @Test
    void aroundCentresOnTheBlock() {
        assertArrayEquals(new int[]{-1, -1, 3}, at(ClaimRegion.around(5, 15, 3)));
        // An even side leans to the half of the chunk the block is in.
        assertArrayEquals(new int[]{-2, -1, 4}, at(ClaimRegion.around(7, 8, 4)));
        assertArrayEquals(new int[]{-2, -3, 3}, at(ClaimRegion.around(-1, -17, 3)));
        assertArrayEquals(new int[]{-1, -2, 2}, at(ClaimRegion.around(-1, -9, 2)));
    }

    @Test
    void resizedKeepsTheCentre() {
        assertArrayEquals(new int[]{1, 1, 3}, at(new ClaimRegion(0, 0, 5).resized(3)));
        assertArrayEquals(new int[]{-1, -1, 5}, at(new ClaimRegion(0, 0, 4).resized(5)));
        assertArrayEquals(new int[]{-4, -6, 4}, at(new ClaimRegion(-3, -5, 2).resized(4)));
        assertArrayEquals(new int[]{-3, -5, 2}, at(new ClaimRegion(-4, -6, 4).resized(2)));
    }
}
