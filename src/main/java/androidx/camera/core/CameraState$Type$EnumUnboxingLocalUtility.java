/*
 * Static helpers that join values and literal text into strings or builders, plus one step that
 * mixes a string's hash into a running hash.
 */
package androidx.camera.core;

import java.util.Objects;

/**
 * Shrinker-made plumbing that the app's data classes call: hash mixing and string concatenation.
 * No library has this class.
 */
public final class CameraState$Type$EnumUnboxingLocalUtility {
    private CameraState$Type$EnumUnboxingLocalUtility() {
    }

    /**
     * Returns the builder still open for more appends; m_2 does the same, with the prefix coming
     * after the two values in its argument list.
     */
    public static StringBuilder m(String prefix, Object first, String middle, Object second, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }

    /**
     * Objects.hashCode gives 0 for null, so a null string adds nothing: hash 5 with multiplier 31
     * yields 155.
     */
    public static int m(int hash, int multiplier, String value) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    public static String m(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(int first, int second, String prefix, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    /**
     * Floats are printed through Float.toString, so 2f is joined as "2.0".
     */
    public static String m(float first, float second, String prefix, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    /**
     * A plain three-part join; a null argument shows up as the text null.
     */
    public static String m(String before, String selected, String after) {
        return before + selected + after;
    }

    public static StringBuilder m_2(Object first, Object second, String prefix, String middle, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }
}
