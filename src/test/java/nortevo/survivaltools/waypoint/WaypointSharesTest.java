/*
 * Tests of WaypointShares: an offer lasts five minutes and only its recipient can take it.
 */
package nortevo.survivaltools.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class WaypointSharesTest {
    private final WaypointShares shares = new WaypointShares();
    private final Waypoint home = new Waypoint("home", "world", 1, 64, 2);
    private final UUID bob = UUID.randomUUID();

    @Test
    void offerExpiresAfterFiveMinutes() {
        UUID id = shares.offer(bob, home, 0);
        assertEquals(home, shares.find(id, bob, 299_999));
        assertNull(shares.find(id, bob, 300_000));
        assertNull(shares.find(id, bob, 0));
    }

    @Test
    void wrongRecipientLeavesTheOffer() {
        UUID id = shares.offer(bob, home, 0);
        assertNull(shares.find(id, UUID.randomUUID(), 1));
        assertEquals(home, shares.find(id, bob, 2));
    }
}
