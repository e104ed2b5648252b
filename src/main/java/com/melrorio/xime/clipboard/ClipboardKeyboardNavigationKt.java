/*
 * Holds a single static composition local whose default value is null.
 */
package com.melrorio.xime.clipboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

/** Composition local through which the clipboard surfaces receive keyboard navigation. */
public abstract class ClipboardKeyboardNavigationKt {
    public static final StaticProvidableCompositionLocal LocalClipboardKeyboardNavigation;

    static {
        // The default factory yields null, so a composable that reads this outside any provider
        // gets null and must handle its absence.
        LocalClipboardKeyboardNavigation = new StaticProvidableCompositionLocal(() -> null);
    }

    public static final StaticProvidableCompositionLocal getLocalClipboardKeyboardNavigation() {
        return LocalClipboardKeyboardNavigation;
    }
}
