/*
 * A Compose Shape whose outline depends on $r8$classId. With 0, it draws a half hexagon sized to
 * the layout, with the flat side on the edge chosen by a HoneycombEdge. With any other value, it
 * wraps edge, which must be an AndroidPath, as a generic outline.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Outline$Generic;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.Pair;

public final class HalfHexagonShape implements Shape {
    public final int $r8$classId;

    public final Object edge;

    public HalfHexagonShape(int classId, Object edge) {
        this.$r8$classId = classId;
        this.edge = edge;
    }

    @Override
    public final ColorKt createOutline_Pq9zytI(long size, LayoutDirection layoutDirection, Density density) {
        int classId = this.$r8$classId;
        Object edge = this.edge;
        switch (classId) {
            case 0:
                // The packed size holds the width's float bits in the high 32 bits and the
                // height's in the low 32 bits.
                float width = Float.intBitsToFloat((int) (size >> 32));
                float height = Float.intBitsToFloat((int) (size & 4294967295L));
                // START puts the flat side at x=0 and the point at x=width. Any other
                // HoneycombEdge mirrors it. edge must be a HoneycombEdge here or the cast throws.
                Pair pair = ((HoneycombEdge) edge) == HoneycombEdge.START ? new Pair(Float.valueOf(0.0f), Float.valueOf(width)) : new Pair(Float.valueOf(width), Float.valueOf(0.0f));
                float flatX = ((Number) pair.component1()).floatValue();
                float pointX = ((Number) pair.component2()).floatValue();
                AndroidPath path = AndroidPath_androidKt.Path();
                // For example, with width 40, height 80 and START, the path runs (0,0), (40,20),
                // (40,60), (0,80) and then closes back to the start.
                path.moveTo(flatX, 0.0f);
                path.lineTo(pointX, height / 4.0f);
                path.lineTo(pointX, (3.0f * height) / 4.0f);
                path.lineTo(flatX, height);
                path.close();
                return new Outline$Generic(path);
            default:
                // The stored path is used as is, without regard to size, and a non-AndroidPath
                // edge throws ClassCastException.
                return new Outline$Generic((AndroidPath) edge);
        }
    }
}
