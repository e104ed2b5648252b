/*
 * Supplies the fallback accent color: each invoke returns a new Color built from one fixed packed
 * ARGB constant, so the default never changes between calls.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.jvm.functions.Function0;

public final class CustomLayoutColorsKt$LocalCustomAccent$1 implements Function0 {
    public static final CustomLayoutColorsKt$LocalCustomAccent$1 INSTANCE = new CustomLayoutColorsKt$LocalCustomAccent$1();

    CustomLayoutColorsKt$LocalCustomAccent$1() {
    }

    @Override
    public final Object invoke() {
        return new Color(ColorKt.Color(4284960932L));
    }
}
