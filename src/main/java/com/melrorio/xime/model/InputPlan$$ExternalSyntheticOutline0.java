/*
 * Static helpers that append three or four values to a StringBuilder in order, or join an int and
 * a suffix into a new string.
 */
package com.melrorio.xime.model;

/**
 * Shrinker-made plumbing that the app's data classes call: string building.
 */
public final class InputPlan$$ExternalSyntheticOutline0 {
    private InputPlan$$ExternalSyntheticOutline0() {
    }

    /**
     * Values go through append(Object), so a null value appends the text "null".
     */
    public static void m(StringBuilder builder, String prefix, Object value, String suffix) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    public static void m(StringBuilder builder, Object first, String middle, Object second, String suffix) {
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
    }

    /**
     * Concatenation renders value in decimal: 3 and "MB" give "3MB".
     */
    public static String m(int value, String suffix) {
        return value + suffix;
    }
}
