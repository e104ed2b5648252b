/*
 * A Compose Shape whose outline is the full layout rectangle with a circular hole at (x, y) of the
 * given radius, all held in dp. createOutline builds the rectangle path and gets the hole path
 * from circle(), converted to pixels with the supplied density. It then combines the two with a
 * path operation into a generic outline. equals and toString work on the three dp values.
 */
package com.melrorio.xime.ui.keyboard;

import android.graphics.RectF;

import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Outline$Generic;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.LayoutDirection;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;

/**
 * 整个矩形减去一个圆形开口得到的形状。
 */
public final class EditorPadCutout implements Shape {
    /** 开口圆心坐标（Dp）。 */
    public final float x;
    public final float y;
    /** 开口半径（Dp）。 */
    public final float radius;

    public EditorPadCutout(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public final ColorKt createOutline_Pq9zytI(long size, LayoutDirection layoutDirection, Density density) {
        var path = AndroidPath_androidKt.Path();
        // The packed size keeps width in the high 32 bits and height in the low 32 bits as float
        // bits; a 400×300 size unpacks to width 400 and w 300.
        float width = Float.intBitsToFloat((int) (size >> 32));
        float w = Float.intBitsToFloat((int) (size & 0xFFFF_FFFFL));
        if (Float.isNaN(0)
                || Float.isNaN(0)
                || Float.isNaN(width)
                || Float.isNaN(w)) {
            // A NaN dimension goes to the exception helper before any rectangle is added.
            AndroidPath_androidKt.throwIllegalStateException("Invalid rectangle, make sure no value is NaN");
        }
        // The path's RectF is created on first use and then reused to hold the bounds.
        if (path.rectF == null) {
            path.rectF = new RectF();
        }
        path.rectF.set(0, 0, width, w);
        path.internalPath
                .addRect(path.rectF, AndroidPath_androidKt._access$toPlatformPathDirection(1));

        var opening = circle(density);

        var operationPath = AndroidPath_androidKt.Path();
        // 0：差集，矩形减去圆
        if (operationPath.op_N5in7k0(path, opening, 0)) {
            return new Outline$Generic(operationPath);
        } else {
            _UtilJvmKt$$ExternalSyntheticLambda0.m("Path.combine() failed.  This may be due an invalid path; in particular, check for NaN values.");
            return null;
        }
    }

    /**
     * Bounding box of the hole is centre plus or minus radius, each term converted from dp on its
     * own. For example, x 20, y 30 and radius 10 at density 2 give left 20, top 40, right 60 and
     * bottom 80.
     */
    private final AndroidPath circle(Density density) {
        var path = AndroidPath_androidKt.Path();
        float left = density.toPx_0680j_4(x) - density.toPx_0680j_4(radius);
        float top = density.toPx_0680j_4(y) - density.toPx_0680j_4(radius);
        float right = density.toPx_0680j_4(radius) + density.toPx_0680j_4(x);
        float bottom = density.toPx_0680j_4(radius) + density.toPx_0680j_4(y);
        if (path.rectF == null) {
            path.rectF = new RectF();
        }
        path.rectF.set(left, top, right, bottom);
        path.internalPath
                .addOval(path.rectF, AndroidPath_androidKt._access$toPlatformPathDirection(1));
        return path;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorPadCutout)) return false;
        EditorPadCutout that = (EditorPadCutout) o;
        return Dp.equals_impl0(x, that.x) &&
                Dp.equals_impl0(y, that.y) &&
                Dp.equals_impl0(radius, that.radius);
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        result = 31 * result + Float.hashCode(radius);
        return result;
    }

    @Override
    public final String toString() {
        return "EditorPadCutout(" +
                "x=" + Dp.toString_impl(x) +
                ", y=" + Dp.toString_impl(y) +
                ", radius=" + Dp.toString_impl(radius) +
                ')';
    }
}
