package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class LetterGeometryKt {
    public static final StaticProvidableCompositionLocal LocalLetterGeometry;

    static {
        ToolPanelKt$$ExternalSyntheticLambda9 defaultFactory = new ToolPanelKt$$ExternalSyntheticLambda9(4);
        // This is a static local, so replacing the provided value recomposes the whole subtree.
        // The factory supplies the default.
        LocalLetterGeometry = new StaticProvidableCompositionLocal(defaultFactory);
    }
}
