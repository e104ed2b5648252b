/*
 * Immutable value object bundling a bounding ResizeRect with minimum and maximum width and height
 * and a dragBarPx value. equals, hashCode and toString all cover the same six fields in
 * declaration order, so two instances built from equal arguments compare equal and hash alike.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

/**
 * 浮动键盘角落拖拽调整大小时的尺寸与边界约束。
 */
public final class FloatingCornerResizeLimits {
    public final ResizeRect bounds;

    public final float minWidth;

    public final float minHeight;

    public final float maxWidth;

    public final float maxHeight;

    public final float dragBarPx;

    /**
     * Stores the arguments as given. It does not check that min values are at most max values, and
     * it does not reject a null bounds.
     */
    public FloatingCornerResizeLimits(ResizeRect bounds, float minWidth, float minHeight, float maxWidth, float maxHeight, float dragBarPx) {
        this.bounds = bounds;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.dragBarPx = dragBarPx;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FloatingCornerResizeLimits)) {
            return false;
        }
        FloatingCornerResizeLimits that = (FloatingCornerResizeLimits) other;
        // this.bounds must be non-null or this throws NullPointerException. The floats go through
        // Float.compare, so NaN equals NaN, while 0.0f and -0.0f are unequal, unlike with ==.
        return this.bounds.equals(that.bounds)
                && Float.compare(this.minWidth, that.minWidth) == 0
                && Float.compare(this.minHeight, that.minHeight) == 0
                && Float.compare(this.maxWidth, that.maxWidth) == 0
                && Float.compare(this.maxHeight, that.maxHeight) == 0
                && Float.compare(this.dragBarPx, that.dragBarPx) == 0;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with bounds.hashCode() * 31, then feeds minWidth, minHeight, maxWidth and
        // maxHeight in turn to the helper with a multiplier of 31. The dragBarPx hash is added
        // last without a multiplier.
        int result = ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(this.bounds.hashCode() * 31, this.minWidth, 31), this.minHeight, 31), this.maxWidth, 31), this.maxHeight, 31);
        return Float.hashCode(this.dragBarPx) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("FloatingCornerResizeLimits(bounds=");
        builder.append(this.bounds);
        builder.append(", minWidth=");
        builder.append(this.minWidth);
        builder.append(", minHeight=");
        // The helper is given minHeight, maxWidth and the labels in output order, so the next line
        // only has to append maxHeight and dragBarPx.
        InputPlan$$ExternalSyntheticOutline0.m(builder, this.minHeight, ", maxWidth=", this.maxWidth, ", maxHeight=");
        return builder.append(this.maxHeight).append(", dragBarPx=").append(this.dragBarPx).append(")").toString();
    }
}
