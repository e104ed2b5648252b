/*
 * Immutable rectangle of floats given as a left and top origin plus a width and height, compared
 * by value.
 */
package com.melrorio.xime.ui.theme;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class ThemeImageFrame {
    public final float height;
    public final float left;
    public final float top;
    public final float width;

    /**
     * Nothing is checked, so zero or negative sizes are stored as given; the right and bottom
     * edges are left + width and top + height.
     */
    public ThemeImageFrame(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThemeImageFrame)) {
            return false;
        }
        ThemeImageFrame themeImageFrame = (ThemeImageFrame) other;
        // Float.compare makes NaN equal to itself and 0.0f unequal to -0.0f, consistent with
        // Float.hashCode.
        return Float.compare(this.left, themeImageFrame.left) == 0 && Float.compare(this.top, themeImageFrame.top) == 0 && Float.compare(this.width, themeImageFrame.width) == 0 && Float.compare(this.height, themeImageFrame.height) == 0;
    }

    public int hashCode() {
        // Covers all four fields that equals compares, with height's hash added last.
        return Float.hashCode(this.height) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.left) * 31, this.top, 31), this.width, 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ThemeImageFrame(left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        return CameraState$Type$EnumUnboxingLocalUtility.m(sb, this.height, ")");
    }
}
