package com.melrorio.xime.ui.theme;

import androidx.compose.ui.graphics.Color;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

/**
 * Surface and accent colors, stored as packed Compose color values.
 */
public final class MaterialPalette {
    /**
     * Both fields are packed Compose Color values, not ARGB ints.
     */
    public final long surface;
    public final long accent;

    public MaterialPalette(long surface, long accent) {
        this.surface = surface;
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MaterialPalette)) {
            return false;
        }
        MaterialPalette palette = (MaterialPalette) o;
        // Colors are compared through Color's own equality on the packed values.
        if (!Color.equals_impl0(surface, palette.surface)) {
            return false;
        }
        if (!Color.equals_impl0(accent, palette.accent)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is 31 * hash(surface) + hash(accent), built from the same packed values equals
        // compares.
        int surfaceHash = Long.hashCode(surface) * 31;
        return Long.hashCode(accent) + surfaceHash;
    }

    @Override
    public final String toString() {
        // The output looks like "MaterialPalette(surface=<color>, accent=<color>)".
        return CachePolicy$EnumUnboxingLocalUtility.m("MaterialPalette(surface=", Color.toString_impl(surface),
                ", accent=", Color.toString_impl(accent), ")");
    }
}
