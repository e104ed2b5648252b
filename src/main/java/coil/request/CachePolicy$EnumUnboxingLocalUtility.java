/*
 * Static helpers that place two values between literal pieces of text, returning either a finished
 * String or an open StringBuilder for further appends.
 */
package coil.request;

/**
 * Shrinker-made plumbing that the app's data classes call: string concatenation. No library has
 * this class.
 */
public final class CachePolicy$EnumUnboxingLocalUtility {
    private CachePolicy$EnumUnboxingLocalUtility() {
    }

    public static String m(String prefix, Object first, String middle, Object second, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    public static String m(StringBuilder builder, Object first, String middle, Object second, String suffix) {
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The booleans come last in the parameters but are appended first and second, as "true" or
     * "false".
     */
    public static StringBuilder m(String prefix, String middle, String suffix, boolean first, boolean second) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }

    /**
     * The int is appended after middle, not first: m_2(3, "n(", "x", ", ", ")") builds "n(x, 3)".
     */
    public static StringBuilder m_2(int value, String prefix, Object first, String middle, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }
}
