/*
 * Places a rectangle of the current size at a packed pointer position and clamps it into a work
 * area. Also holds a dynamic composition local whose default comes from a factory object built
 * once at class load.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;

public abstract class KeyboardUndockFollowKt {

    public static final DynamicProvidableCompositionLocal LocalKeyboardUndockFollow;

    /**
     * positionPx packs two floats as raw bits, with x in the high 32 bits and y in the low 32.
     * Example: a 200×80 current rect at x=500, y=300 with lift 40 gives (400, 260, 600, 340),
     * which coerceInside then fits into workArea.
     */
    public static final ResizeRect undockFollowRect_ubNVwUQ(ResizeRect current, long positionPx, float offsetLiftPx, ResizeRect workArea) {
        float left = Float.intBitsToFloat((int) (positionPx >> 32)) - (current.getWidth() / 2.0f);
        float top  = Float.intBitsToFloat((int) (positionPx & 0xFFFFFFFFL)) - offsetLiftPx;
        ResizeRect follow = new ResizeRect(left, top, left + current.getWidth(), top + current.getHeight());
        return MenuBarKt.coerceInside(follow, workArea);
    }

    static {
        KeyHintsKt$$ExternalSyntheticLambda0 defaultFactory = new KeyHintsKt$$ExternalSyntheticLambda0(25);
        LocalKeyboardUndockFollow = new DynamicProvidableCompositionLocal(defaultFactory);
    }
}
