package coil.util;

import kotlin.NoWhenBranchMatchedException;

/** Shrinker-made throw helpers: the branches that call them can't be reached with the classes the app has. */
public final class _Utils$$ExternalSyntheticBUOutline0 {
    private _Utils$$ExternalSyntheticBUOutline0() {}

    /** A cast to a class the shrinker removed. */
    public static void m() {
        throw new ClassCastException();
    }

    /** An exhaustive when that met a case it doesn't name. */
    public static void m$1() {
        throw new NoWhenBranchMatchedException();
    }
}
