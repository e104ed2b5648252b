/*
 * Immutable value type of three floats for long-press menu cell layout, with field-by-field
 * equality, a hash over the same fields and a readable string.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

/** 长按菜单的格子几何：左缘 [left]、总宽 [width] 与单格宽 [cellWidth]。 */
public final class LongPressMenuCells {
    public final float cellWidth;
    public final float left;
    public final float width;

    /**
     * The arguments come in the order left, width, cellWidth. equals and toString use this same
     * order, while hashCode adds cellWidth last; none follow the field declaration order.
     */
    public LongPressMenuCells(float left, float width, float cellWidth) {
        this.left = left;
        this.width = width;
        this.cellWidth = cellWidth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LongPressMenuCells)) {
            return false;
        }
        LongPressMenuCells longPressMenuCells = (LongPressMenuCells) obj;
        // Float.compare is used instead of ==, so NaN matches NaN and 0.0f does not match -0.0f,
        // which keeps equals consistent with Float.hashCode.
        if (Float.compare(this.left, longPressMenuCells.left) != 0) {
            return false;
        }
        if (Float.compare(this.width, longPressMenuCells.width) != 0) {
            return false;
        }
        return Float.compare(this.cellWidth, longPressMenuCells.cellWidth) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.cellWidth) + ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.left) * 31, this.width, 31);
    }

    @Override
    public final String toString() {
        float left = this.left;
        float width = this.width;
        float cellWidth = this.cellWidth;
        StringBuilder sb = new StringBuilder("LongPressMenuCells(left=");
        sb.append(left);
        sb.append(", width=");
        sb.append(width);
        sb.append(", cellWidth=");
        // By this point the builder holds LongPressMenuCells(left=…, width=…, cellWidth=, and the
        // helper gets the cellWidth value and the closing parenthesis.
        return CameraState$Type$EnumUnboxingLocalUtility.m(sb, cellWidth, ")");
    }
}
