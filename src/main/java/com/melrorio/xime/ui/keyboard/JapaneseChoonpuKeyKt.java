/*
 * Holds a static composition local whose default value comes from a KeyHintsKt lambda; reading it
 * without a provider returns that default.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class JapaneseChoonpuKeyKt {
    public static final StaticProvidableCompositionLocal LocalLongVowelOnL;

    static {
        // The argument selects which variant of the shared lambda class supplies the default
        // value.
        KeyHintsKt$$ExternalSyntheticLambda0 defaultFactory = new KeyHintsKt$$ExternalSyntheticLambda0(2);
        LocalLongVowelOnL = new StaticProvidableCompositionLocal(defaultFactory);
    }
}
