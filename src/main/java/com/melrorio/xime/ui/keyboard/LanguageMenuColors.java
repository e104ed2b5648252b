/*
 * Immutable holder of four packed Compose color values for a language menu, with value equality,
 * hashing and a readable string over all four fields.
 */
package com.melrorio.xime.ui.keyboard;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.graphics.Color;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class LanguageMenuColors {
    /**
     * Each field is a Color in its packed long form, so comparing and printing go through Color's
     * static helpers rather than a boxed type.
     */
    public final long surface;
    public final long text;
    public final long secondary;
    public final long accent;

    public LanguageMenuColors(long surface, long text, long secondary, long accent) {
        this.surface = surface;
        this.text = text;
        this.secondary = secondary;
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LanguageMenuColors)) {
            return false;
        }
        LanguageMenuColors colors = (LanguageMenuColors) obj;
        // Fields are compared in declaration order, and the first mismatch returns false;
        // equals_impl0 compares the packed longs.
        if (!Color.equals_impl0(this.surface, colors.surface)) {
            return false;
        }
        if (!Color.equals_impl0(this.text, colors.text)) {
            return false;
        }
        if (!Color.equals_impl0(this.secondary, colors.secondary)) {
            return false;
        }
        if (!Color.equals_impl0(this.accent, colors.accent)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = Color.$r8$clinit;
        // Combines all four fields with 31 as the factor, surface first and accent last; these are
        // the same fields equals compares.
        return Long.hashCode(this.accent) + MapInfo$$ExternalSyntheticOutline0.m(MapInfo$$ExternalSyntheticOutline0.m(Long.hashCode(this.surface) * 31, 31, this.text), 31, this.secondary);
    }

    @Override
    public final String toString() {
        String surface = Color.toString_impl(this.surface);
        String text = Color.toString_impl(this.text);
        String secondary = Color.toString_impl(this.secondary);
        String accent = Color.toString_impl(this.accent);
        // Output reads LanguageMenuColors(surface=…, text=…, secondary=…, accent=…), with each
        // value formatted by Color.toString_impl.
        return CachePolicy$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m("LanguageMenuColors(surface=", surface, ", text=", text, ", secondary="), secondary, ", accent=", accent, ")");
    }
}
