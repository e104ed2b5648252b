/*
 * An immutable bounding box with value equality, used to hold the ink extent of the word being
 * written; top holds the smallest y and bottom the largest.
 */
package com.melrorio.xime.handwriting;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

/**
 * 当前正在书写的英文词的墨迹外包盒，用于判断下一组笔画是词内距还是词间距。
 */
public final class EnglishWordSpacing$Box {
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;

    /**
     * The arguments come in the order left, right, top, bottom, which differs from the order the
     * fields are declared in.
     */
    public EnglishWordSpacing$Box(final float left, final float right, final float top, final float bottom) {
        super();
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EnglishWordSpacing$Box)) {
            return false;
        }
        final EnglishWordSpacing$Box that = (EnglishWordSpacing$Box)other;
        // Float.compare treats NaN as equal to itself and treats 0.0 as different from -0.0.
        if (Float.compare(this.left, that.left) != 0) {
            return false;
        }
        if (Float.compare(this.right, that.right) != 0) {
            return false;
        }
        if (Float.compare(this.top, that.top) != 0) {
            return false;
        }
        if (Float.compare(this.bottom, that.bottom) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the same four fields that equals compares, so boxes that are
        // equal get the same hash.
        int m = ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.left) * 31, this.right, 31), this.top, 31);
        return Float.hashCode(this.bottom) + m;
    }

    @Override
    public final String toString() {
        return "Box(left=" + this.left + ", right=" + this.right + ", top=" + this.top + ", bottom=" + this.bottom + ")";
    }
}
