/*
 * Holds the screen density and horizontal dpi, converts physical lengths to dp, and compares by
 * value on both floats.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardPhysicalMetrics {
    public final float pixelsPerDp;
    public final float xDpi;

    public KeyboardPhysicalMetrics(float pixelsPerDp, float xDpi) {
        this.pixelsPerDp = pixelsPerDp;
        this.xDpi = xDpi;
    }

    /**
     * Millimeters become inches (divided by 25.4), then pixels (times xDpi), then dp (divided by
     * pixelsPerDp); 10 mm at 420 dpi and 2.625 gives about 63 dp, and a pixelsPerDp of zero yields
     * infinity or NaN.
     */
    public final float dpFromMillimeters(double mm) {
        return (float) ((this.xDpi * mm) / 25.4d / this.pixelsPerDp);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardPhysicalMetrics)) {
            return false;
        }
        KeyboardPhysicalMetrics keyboardPhysicalMetrics = (KeyboardPhysicalMetrics) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Float.hashCode below.
        return Float.compare(this.pixelsPerDp, keyboardPhysicalMetrics.pixelsPerDp) == 0 && Float.compare(this.xDpi, keyboardPhysicalMetrics.xDpi) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.xDpi) + (Float.hashCode(this.pixelsPerDp) * 31);
    }

    @Override
    public final String toString() {
        return "KeyboardPhysicalMetrics(pixelsPerDp=" + this.pixelsPerDp + ", xDpi=" + this.xDpi + ")";
    }
}
