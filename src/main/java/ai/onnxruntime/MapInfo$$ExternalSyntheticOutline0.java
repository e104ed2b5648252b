/*
 * Small static helpers for building toString text and hashCode values. Each one joins a value
 * between a prefix and a suffix, appends to a builder and finishes it, or folds one field's hash
 * into a running total.
 */
package ai.onnxruntime;

/**
 * Shrinker-made plumbing that the app calls: string concatenation and hash mixing. No library has
 * this class.
 */
public final class MapInfo$$ExternalSyntheticOutline0 {
    private MapInfo$$ExternalSyntheticOutline0() {
    }

    public static String m(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String m(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Returns the builder unfinished, so the caller can keep appending before a builder-taking
     * overload turns it into a String.
     */
    public static StringBuilder m(long value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    public static String m(Object value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * With hash 1, multiplier 31 and value 2, the result is (1 + 2) * 31 = 93.
     */
    public static int m(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int m(Object value, int hash, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }
}
