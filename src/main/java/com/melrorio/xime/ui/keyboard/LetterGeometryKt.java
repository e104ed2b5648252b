package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class LetterGeometryKt {
    public static final StaticProvidableCompositionLocal<LetterGeometry> LocalLetterGeometry;

    static {
        // This is a static local, so replacing the provided value recomposes the whole subtree.
        // The factory supplies the default: no geometry.
        LocalLetterGeometry = new StaticProvidableCompositionLocal<LetterGeometry>(() -> null);
    }
}
