/*
 * Converts between the game's levels and experience points. Going from level L to L + 1 takes
 * 2L + 7 points up to level 15, 5L - 38 from 16 to 30 and 9L - 158 from 31 on; the bar holds the
 * fraction of the next level already earned.
 */
package nortevo.survivaltools.exp;

/** Experience point arithmetic on the game's level curve. */
public final class ExperiencePoints {

    private ExperiencePoints() {
    }

    /** All the points a player with this level and bar fraction holds. */
    public static int total(int level, float bar) {
        return pointsToLevel(level) + Math.round(bar * pointsToNext(level));
    }

    /** Half of the points, rounded down. */
    static int half(int points) {
        return points / 2;
    }

    /**
     * The points that taking the given number of levels removes: the level drops by that many and
     * the bar fraction stays. Asking for more levels than the player has takes everything.
     */
    static int forLevels(int level, float bar, int levels) {
        if (levels > level) {
            return total(level, bar);
        }
        return total(level, bar) - total(level - levels, bar);
    }

    /** Points needed to go from this level to the next. */
    private static int pointsToNext(int level) {
        if (level <= 15) {
            return 2 * level + 7;
        }
        if (level <= 30) {
            return 5 * level - 38;
        }
        return 9 * level - 158;
    }

    /** Points needed to reach the start of this level from zero: the sum of the steps below it. */
    private static int pointsToLevel(int level) {
        // Closed forms of that sum; each division is exact. For example level 16 gives 352 on both
        // the first and second form, and level 31 gives 1507 on both the second and third.
        if (level <= 16) {
            return level * level + 6 * level;
        }
        if (level <= 31) {
            return (5 * level * level - 81 * level) / 2 + 360;
        }
        return (9 * level * level - 325 * level) / 2 + 2220;
    }
}
