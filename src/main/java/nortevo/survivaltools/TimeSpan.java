/*
 * Reads the short time spans players type, such as 30m, 1h or 1d: a positive whole number
 * followed by m for minutes, h for hours or d for days. Anything else gives null, so callers can
 * answer with their usage message.
 */
package nortevo.survivaltools;

import java.time.Duration;

/** Parses spans like "30m", "1h" and "1d". */
public final class TimeSpan {

    private TimeSpan() {
    }

    /** The span the text names, or null when it is not a positive number with m, h or d. */
    public static Duration parse(String text) {
        if (text == null || !text.matches("[0-9]+[mhd]")) {
            return null;
        }
        int amount;
        try {
            // The number must fit in an int, so "99999999999999d" is refused; even the largest
            // int in days stays far inside the millisecond range callers add to the clock.
            amount = Integer.parseInt(text.substring(0, text.length() - 1));
        } catch (NumberFormatException tooBig) {
            return null;
        }
        if (amount < 1) {
            return null;
        }
        return switch (text.charAt(text.length() - 1)) {
            case 'm' -> Duration.ofMinutes(amount);
            case 'h' -> Duration.ofHours(amount);
            default -> Duration.ofDays(amount);
        };
    }
}
