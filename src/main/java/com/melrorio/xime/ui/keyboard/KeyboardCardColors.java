package com.melrorio.xime.ui.keyboard;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.graphics.Color;

/**
 * Holds the card, text and scrim colors as packed Color longs; equality compares each one through
 * Color.equals_impl0.
 */
public final class KeyboardCardColors {
    public final long card;
    public final long text;
    public final long scrim;

    public KeyboardCardColors(long card, long text, long scrim) {
        this.card = card;
        this.text = text;
        this.scrim = scrim;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KeyboardCardColors)) {
            return false;
        }
        KeyboardCardColors keyboardCardColors = (KeyboardCardColors) object;
        return Color.equals_impl0(this.card, keyboardCardColors.card) && Color.equals_impl0(this.text, keyboardCardColors.text) && Color.equals_impl0(this.scrim, keyboardCardColors.scrim);
    }

    public final int hashCode() {
        int i = Color.$r8$clinit;
        // The hash covers the same three colors as equals, so equal instances hash equally.
        return Long.hashCode(this.scrim) + MapInfo$$ExternalSyntheticOutline0.m(Long.hashCode(this.card) * 31, 31, this.text);
    }

    public final String toString() {
        String cardString = Color.toString_impl(this.card);
        String textString = Color.toString_impl(this.text);
        String scrimString = Color.toString_impl(this.scrim);
        return MapInfo$$ExternalSyntheticOutline0.m(CameraState$Type$EnumUnboxingLocalUtility.m("KeyboardCardColors(card=",
                cardString, ", text=", textString, ", scrim="), scrimString, ")");
    }
}
