/*
 * Immutable set of four int values for a statistics card (background, onBackground, muted and
 * accent), with value equality, hashing and text output.
 */
package com.melrorio.xime.ui.settings;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class TypingStatsShare$CardColors {
    public final int background;
    public final int onBackground;
    public final int muted;
    public final int accent;

    public TypingStatsShare$CardColors(int background, int onBackground, int muted, int accent) {
        this.background = background;
        this.onBackground = onBackground;
        this.muted = muted;
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypingStatsShare$CardColors)) {
            return false;
        }
        TypingStatsShare$CardColors colors = (TypingStatsShare$CardColors) obj;
        if (this.background != colors.background) {
            return false;
        }
        if (this.onBackground != colors.onBackground) {
            return false;
        }
        if (this.muted != colors.muted) {
            return false;
        }
        return this.accent == colors.accent;
    }

    @Override
    public final int hashCode() {
        // Folds background, onBackground, muted and accent in that order with multiplier 31, the
        // same fields equals compares, so equal cards share a hash.
        return Integer.hashCode(this.accent) + ZoomValue$$ExternalSyntheticOutline0.m(this.muted, ZoomValue$$ExternalSyntheticOutline0.m(this.onBackground, Integer.hashCode(this.background) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // Gives CardColors(background=…, onBackground=…, muted=…, accent=…); muted and accent are
        // appended as decimal ints, so a value of -1 prints as -1.
        StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m_2(this.background, this.onBackground, "CardColors(background=", ", onBackground=", ", muted=");
        builder.append(this.muted);
        builder.append(", accent=");
        builder.append(this.accent);
        builder.append(")");
        return builder.toString();
    }
}
