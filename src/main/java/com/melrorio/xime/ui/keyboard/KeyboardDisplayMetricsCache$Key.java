/*
 * Acts as a value key for one display state in the metrics cache. It covers the display id and
 * rotation, the active mode's id and physical size, the density the caller passed, the resource
 * xdpi and ydpi, and the window size in dp. Equality covers all ten fields, so a change in any of
 * them, such as a rotation or a window resize, makes the cached metrics miss.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

public final class KeyboardDisplayMetricsCache$Key {
    public final int displayId;
    /**
     * Comes from the caller rather than from the display, so reads that pass different densities
     * never share an entry.
     */
    public final float density;
    /**
     * Comes from the Resources DisplayMetrics. The cache computes its result from the real-metrics
     * xdpi instead, so this field only serves to detect change.
     */
    public final float resourceXDpi;
    public final float resourceYDpi;
    public final int rotation;
    public final int modeId;
    public final int modeHeight;
    /**
     * The physical pixel size of the display mode, as read from Display.Mode.
     */
    public final int modeWidth;
    public final int windowHeightDp;
    /**
     * The Configuration screen width in dp.
     */
    public final int windowWidthDp;

    public KeyboardDisplayMetricsCache$Key(int displayId, int rotation, int modeId, int modeWidth, int modeHeight, float density, float resourceXDpi, float resourceYDpi, int windowWidthDp, int windowHeightDp) {
        this.displayId = displayId;
        this.rotation = rotation;
        this.modeId = modeId;
        this.modeWidth = modeWidth;
        this.modeHeight = modeHeight;
        this.density = density;
        this.resourceXDpi = resourceXDpi;
        this.resourceYDpi = resourceYDpi;
        this.windowWidthDp = windowWidthDp;
        this.windowHeightDp = windowHeightDp;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KeyboardDisplayMetricsCache$Key)) {
            return false;
        }
        KeyboardDisplayMetricsCache$Key displayMetricsKey = (KeyboardDisplayMetricsCache$Key) object;
        // Floats are compared with Float.compare, so NaN matches NaN while 0.0f and -0.0f do not
        // match.
        return this.displayId == displayMetricsKey.displayId && this.rotation == displayMetricsKey.rotation && this.modeId == displayMetricsKey.modeId && this.modeWidth == displayMetricsKey.modeWidth && this.modeHeight == displayMetricsKey.modeHeight && Float.compare(this.density, displayMetricsKey.density) == 0 && Float.compare(this.resourceXDpi, displayMetricsKey.resourceXDpi) == 0 && Float.compare(this.resourceYDpi, displayMetricsKey.resourceYDpi) == 0 && this.windowWidthDp == displayMetricsKey.windowWidthDp && this.windowHeightDp == displayMetricsKey.windowHeightDp;
    }

    public final int hashCode() {
        // Fields are folded in constructor order, with each helper call taking the field, the
        // running value and 31: displayId, rotation, modeId, modeWidth, modeHeight, density,
        // resourceXDpi, resourceYDpi and windowWidthDp. windowHeightDp is then added without a
        // further multiply.
        int i = Integer.hashCode(this.displayId) * 31;
        int m = ZoomValue$$ExternalSyntheticOutline0.m(this.rotation, i, 31);
        int m1 = ZoomValue$$ExternalSyntheticOutline0.m(this.modeId, m, 31);
        int m2 = ZoomValue$$ExternalSyntheticOutline0.m(this.modeWidth, m1, 31);
        int m3 = ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(this.modeHeight,
                m2, 31), this.density, 31), this.resourceXDpi, 31), this.resourceYDpi, 31);
        int m4 = ZoomValue$$ExternalSyntheticOutline0.m(this.windowWidthDp, m3, 31);
        return Integer.hashCode(this.windowHeightDp) + m4;
    }

    public final String toString() {
        // The text lists all ten fields in constructor order as name=value pairs, starting with
        // Key(displayId=.
        StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m_2(this.displayId, this.rotation, "Key(displayId=",
                ", rotation=", ", modeId=");
        CachePolicy$EnumUnboxingLocalUtility.m(builder, this.modeId, ", modeWidth=", this.modeWidth, ", modeHeight=");
        builder.append(this.modeHeight);
        builder.append(", density=");
        builder.append(this.density);
        builder.append(", resourceXDpi=");
        InputPlan$$ExternalSyntheticOutline0.m(builder, this.resourceXDpi, ", resourceYDpi=", this.resourceYDpi,
                ", windowWidthDp=");
        return builder.append(this.windowWidthDp).append(", windowHeightDp=").append(this.windowHeightDp).append(")").toString();
    }
}
