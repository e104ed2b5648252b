package androidx.camera.camera2.adapter;

/**
 * Shrinker-made plumbing that the app's data classes call: hash mixing, string concatenation and
 * the ordinal of an unboxed enum (stored as ordinal + 1, 0 for null). No library has this class.
 */
public final class ZoomValue$$ExternalSyntheticOutline0 {
    private ZoomValue$$ExternalSyntheticOutline0() {
    }

    public static int m(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    public static int m(int hash, float value, int multiplier) {
        return (hash + Float.hashCode(value)) * multiplier;
    }

    public static int m(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static String m(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static int ordinal(int unboxed) {
        return unboxed - 1;
    }

    public static int ordinal(Enum<?> value) {
        return value.ordinal();
    }
}
