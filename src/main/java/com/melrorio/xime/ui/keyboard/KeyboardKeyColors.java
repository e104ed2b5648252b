package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.Color;

/**
 * Pair of colors kept as packed long values, not as Color objects.
 */
public final class KeyboardKeyColors {
    public final long background;
    public final long foreground;

    public KeyboardKeyColors(long background, long foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public final int hashCode() {
        // Background first, then foreground. Swapping the two colors gives a different hash.
        int result = Long.hashCode(this.background);
        result = result * 31 + Long.hashCode(this.foreground);
        return result;
    }

    @Override
    public final String toString() {
        return "KeyboardKeyColors(background=" + Color.toString_impl(this.background) + ", foreground=" + Color.toString_impl(this.foreground) + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof KeyboardKeyColors)) {
            return false;
        } else {
            KeyboardKeyColors colors = (KeyboardKeyColors)other;
            // Compares through Color.equals_impl0 on the packed longs, so equality rests on the
            // color values alone.
            if (!Color.equals_impl0(this.background, colors.background)) {
                return false;
            } else {
                return Color.equals_impl0(this.foreground, colors.foreground);
            }
        }
    }
}
