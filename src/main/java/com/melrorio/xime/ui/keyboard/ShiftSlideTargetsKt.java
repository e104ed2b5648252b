/*
 * Declares the static composition local for shift-slide targets. Its default comes from the shared
 * factory class with selector 9, while the key drag space local uses 8.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class ShiftSlideTargetsKt {
    public static final StaticProvidableCompositionLocal LocalShiftSlideTargets;

    static {
        ToolPanelKt$$ExternalSyntheticLambda9 defaultFactory = new ToolPanelKt$$ExternalSyntheticLambda9(9);
        LocalShiftSlideTargets = new StaticProvidableCompositionLocal(defaultFactory);
    }
}
