package androidx.compose.ui.input.key;

/**
 * Shrinker-made plumbing that the app's data classes call: string building. No library has this
 * class.
 */
public final class Key$$ExternalSyntheticOutline0 {
    private Key$$ExternalSyntheticOutline0() {
    }

    public static void m(StringBuilder builder, Object first, String middle, Object second, String suffix) {
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
    }
}
