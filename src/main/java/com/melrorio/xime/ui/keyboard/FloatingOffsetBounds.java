/*
 * Holds separate x and y intervals for an offset and clamps coordinates into them. getFeasible
 * reports whether both intervals are ordered. When an interval is inverted, its clamp returns the
 * interval's midpoint instead of failing.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import kotlin.ranges.RangesKt;

public final class FloatingOffsetBounds {
    public final float minX;

    public final float maxX;

    public final float minY;

    public final float maxY;

    public FloatingOffsetBounds(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * `true` 当 `minX <= maxX` 且 `minY <= maxY` 时。
     */
    public final boolean getFeasible() {
        // Any NaN bound makes its comparison false, so such bounds count as infeasible.
        return this.minX <= this.maxX && this.minY <= this.maxY;
    }

    /** 把 [x] 裁进 [minX, maxX]。不可行时退到居中点。 */
    public final float clampX(float x) {
        // The order check comes first because coerceIn throws when its minimum exceeds its
        // maximum. For example, with minX=10 and maxX=50, an x of 70 gives 50. With minX=60 and
        // maxX=40, every x gives 50.
        return this.minX <= this.maxX ? RangesKt.coerceIn(x, this.minX, this.maxX) : (this.minX + this.maxX) / 2;
    }

    /** Column clamp for [y]. See [clampX] for the infeasible mid-line case. */
    public final float clampY(float y) {
        // For example, minY=0 and maxY=-20 is inverted, so every y maps to -10.
        return this.minY <= this.maxY ? RangesKt.coerceIn(y, this.minY, this.maxY) : (this.minY + this.maxY) / 2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FloatingOffsetBounds)) {
            return false;
        }
        FloatingOffsetBounds that = (FloatingOffsetBounds) other;
        // Float.compare makes NaN fields equal to each other and keeps 0.0f distinct from -0.0f.
        return Float.compare(this.minX, that.minX) == 0
                && Float.compare(this.maxX, that.maxX) == 0
                && Float.compare(this.minY, that.minY) == 0
                && Float.compare(this.maxY, that.maxY) == 0;
    }

    @Override
    public final int hashCode() {
        // Starts from Float.hashCode(minX) * 31 and folds in maxX and minY with multiplier 31,
        // then adds the hash of maxY.
        int result = ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.minX) * 31, this.maxX, 31), this.minY, 31);
        return Float.hashCode(this.maxY) + result;
    }

    @Override
    public final String toString() {
        return CameraState$Type$EnumUnboxingLocalUtility.m("FloatingOffsetBounds(minX=", this.minX, ", maxX=", this.maxX, ", minY=")
                .append(this.minY).append(", maxY=").append(this.maxY).append(")").toString();
    }
}
