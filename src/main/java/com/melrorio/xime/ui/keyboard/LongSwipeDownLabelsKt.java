/*
 * Declares a static composition local whose default comes from a factory object created once at
 * class load. Providing a different value invalidates the whole subtree under the provider.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class LongSwipeDownLabelsKt {
    public static final StaticProvidableCompositionLocal LocalLongSwipeDownLabels;

    static {
        ToolPanelKt$$ExternalSyntheticLambda9 defaultFactory = new ToolPanelKt$$ExternalSyntheticLambda9(6);
        LocalLongSwipeDownLabels = new StaticProvidableCompositionLocal(defaultFactory);
    }
}
