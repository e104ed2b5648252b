/*
 * Immutable set of four int edges (left, top, right, bottom) with value equality, hashing and a
 * labelled toString.
 */
package com.melrorio.xime.service;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class EdgeBand {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeBand(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object o) {
        // Bands are equal only when all four edges match; the check returns false at the first
        // edge that differs.
        if (this == o) {
            return true;
        }
        if (!(o instanceof EdgeBand)) {
            return false;
        }
        EdgeBand band = (EdgeBand) o;
        if (left != band.left) {
            return false;
        }
        if (top != band.top) {
            return false;
        }
        if (right != band.right) {
            return false;
        }
        return bottom == band.bottom;
    }

    @Override
    public final int hashCode() {
        // Folds the four edges into the hash in the same order equals checks them, so bands that
        // are equal under equals get the same hash.
        int result = Integer.hashCode(left) * 31;
        int withTop = ZoomValue$$ExternalSyntheticOutline0.m(top, result, 31);
        int withRight = ZoomValue$$ExternalSyntheticOutline0.m(right, withTop, 31);
        return Integer.hashCode(bottom) + withRight;
    }

    @Override
    public final String toString() {
        // Prints the four edges in declaration order, for example EdgeBand(left=0, top=0,
        // right=10, bottom=4).
        return CameraState$Type$EnumUnboxingLocalUtility.m_2(left, top, "EdgeBand(left=", ", top=", ", right=")
                .append(right).append(", bottom=").append(bottom).append(")").toString();
    }
}
