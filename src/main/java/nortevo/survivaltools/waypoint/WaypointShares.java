/*
 * Holds pending share offers in memory, each under a random id and tied to one recipient. Expired
 * offers are removed only when a new offer is made or when an expired id is looked up.
 */
package nortevo.survivaltools.waypoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Holds pending waypoint share offers until they expire or are finished. */
final class WaypointShares {
    /**
     * Five minutes in milliseconds.
     */
    private static final long EXPIRY_MILLIS = 5L * 60L * 1000L;
    private final Map<UUID, Offer> offers = new HashMap<>();

    UUID offer(UUID recipient, Waypoint waypoint, long now) {
        offers.values().removeIf(offer -> offer.expiresAt <= now);
        UUID id = UUID.randomUUID();
        offers.put(id, new Offer(recipient, waypoint, now + EXPIRY_MILLIS));
        return id;
    }

    /**
     * Returns null for an unknown, expired or wrong-recipient id; a wrong recipient leaves the
     * offer in place.
     */
    Waypoint find(UUID id, UUID recipient, long now) {
        Offer offer = offers.get(id);
        if (offer == null) return null;
        if (offer.expiresAt <= now) { offers.remove(id); return null; }
        return offer.recipient.equals(recipient) ? offer.waypoint : null;
    }

    /**
     * Removing an unknown id does nothing.
     */
    void finish(UUID id) { offers.remove(id); }

    private record Offer(UUID recipient, Waypoint waypoint, long expiresAt) {}
}
