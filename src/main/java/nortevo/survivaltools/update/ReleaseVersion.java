/*
 * A release version made of dot-separated whole numbers, such as 1.2.10, compared part by part as
 * numbers so that 1.2.10 is newer than 1.2.9. A missing part counts as 0, so 1.2 and 1.2.0 are
 * equal.
 */
package nortevo.survivaltools.update;

/** A numeric version such as "1.2.10". */
final class ReleaseVersion implements Comparable<ReleaseVersion> {
    private final int[] parts;

    private ReleaseVersion(int[] parts) {
        this.parts = parts;
    }

    /** The version the text names, or null for null, blank or anything but dotted numbers. */
    static ReleaseVersion parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        // The -1 limit keeps empty trailing parts, so "1.2." is refused like "1..2".
        String[] pieces = text.split("\\.", -1);
        int[] parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            if (!pieces[i].matches("[0-9]+")) {
                return null;
            }
            try {
                parts[i] = Integer.parseInt(pieces[i]);
            } catch (NumberFormatException tooBig) {
                return null;
            }
        }
        return new ReleaseVersion(parts);
    }

    @Override
    public int compareTo(ReleaseVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
