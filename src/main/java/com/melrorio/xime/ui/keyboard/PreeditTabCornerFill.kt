package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.Dp

// The concave fill under a preedit tab's start (or end) edge: a square of the tab's colour with a
// quarter circle of its width cut out of the corner under the tab's inner side.
@Composable
internal fun PreeditTabCornerFill(width: Dp, color: Color, end: Boolean) {
    Canvas(Modifier.size(width)) {
        val r = size.width
        val path = Path().apply {
            fillType = PathFillType.EvenOdd
            addRect(Rect(Offset.Zero, size))
            addOval(Rect(Offset(if (end) 0f else r, r), r))
        }
        clipRect { drawPath(path, color) }
    }
}
