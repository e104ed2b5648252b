/*
 * A Compose Shape that outlines a pointy-topped hexagon stretched to fill the given size. It uses
 * only the size, so one shared instance serves every caller.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Outline$Generic;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class HexagonShape implements Shape {
    public static final HexagonShape INSTANCE = new HexagonShape();

    @Override
    public final ColorKt createOutline_Pq9zytI(long size, LayoutDirection layoutDirection, Density density) {
        // The packed size holds the width's float bits in the high 32 bits and the height's float
        // bits in the low 32 bits.
        float width = Float.intBitsToFloat((int) (size >> 32));
        float height = Float.intBitsToFloat((int) (size & 4294967295L));
        AndroidPath path = AndroidPath_androidKt.Path();
        // For a 100 by 100 size, the vertices are (50,0), (100,25), (100,75), (50,100), (0,75) and
        // (0,25), so the side edges span the middle half of the height.
        path.moveTo(width / 2.0f, 0.0f);
        path.lineTo(width, height / 4.0f);
        path.lineTo(width, (height * 3.0f) / 4.0f);
        path.lineTo(width / 2.0f, height);
        path.lineTo(0.0f, (height * 3.0f) / 4.0f);
        path.lineTo(0.0f, height / 4.0f);
        path.close();
        return new Outline$Generic(path);
    }
}
