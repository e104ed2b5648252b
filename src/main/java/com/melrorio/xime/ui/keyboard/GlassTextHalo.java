/*
 * Immutable pair of a packed Compose Color long and an alpha float, with value equality, hashing
 * and readable printing.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.Color;

/**
 * 候选字周围的一圈光晕。
 *
 * @property color 光晕的颜色。
 * @property alpha 光晕的不透明度：0-1。
 */
public final class GlassTextHalo {
    public final long color;

    public final float alpha;

    /**
     * alpha is stored without clamping to the documented 0-1 range.
     */
    public GlassTextHalo(long color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GlassTextHalo)) {
            return false;
        }
        GlassTextHalo that = (GlassTextHalo) other;
        return Color.equals_impl0(this.color, that.color) && Float.compare(this.alpha, that.alpha) == 0;
    }

    @Override
    public final int hashCode() {
        // The color's long hash times 31, plus the alpha hash.
        return Float.hashCode(this.alpha) + Long.hashCode(this.color) * 31;
    }

    @Override
    public final String toString() {
        return "GlassTextHalo(color=" + Color.toString_impl(this.color) + ", alpha=" + this.alpha + ")";
    }
}
