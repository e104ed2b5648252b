/*
 * Immutable value holding the pre-edit text's bounds, color and font size, with field-wise
 * equality and hashing.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.unit.IntRect;

/** Bounds, color and font size of the pre-edit text. */
public final class PreeditOrigin {
    public final IntRect bounds;
    public final long color;
    public final float fontSp;

    public PreeditOrigin(IntRect bounds, long color, float fontSp) {
        this.bounds = bounds;
        this.color = color;
        this.fontSp = fontSp;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PreeditOrigin)) {
            return false;
        } else {
            PreeditOrigin origin = (PreeditOrigin) obj;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
            // equals consistent with Float.hashCode.
            return this.bounds.equals(origin.bounds)
                    && this.color == origin.color
                    && Float.compare(this.fontSp, origin.fontSp) == 0;
        }
    }

    public int hashCode() {
        int result = this.bounds.hashCode();
        return (result * 31 + Long.hashCode(this.color)) * 31
                + Float.hashCode(this.fontSp);
    }

    public String toString() {
        // The color's raw long is printed as unsigned hex.
        String colorText = "Color(0x" + Long.toHexString(this.color) + ")";
        return "PreeditOrigin(bounds=" + this.bounds + ", color=" + colorText + ", fontSp=" + this.fontSp + ")";
    }
}
