/*
 * Draw callback that, when visible, fills a rounded rect reaching past the drawing area on each
 * side. It extends by horizontalSlop left and right and by verticalSlop above and below. Corners
 * use cornerRadius on both axes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

internal class ResizeOutlineDraw(
    private val horizontalSlop: Dp,
    private val verticalSlop: Dp,
    private val cornerRadius: Dp,
    private val color: Color,
    private val visible: Boolean,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        if (!visible) return
        with(scope) {
            // Grows the outline past the content by the slop on every side
            val horizontal = -horizontalSlop.toPx()
            val vertical = -verticalSlop.toPx()
            // With width 100 px and an 8 px slop, horizontal is -8, so the rect starts at x -8 and
            // is 100 + 16 = 116 px wide.
            val width = size.width - horizontal * 2
            val height = size.height - vertical * 2
            val radius = cornerRadius.toPx()
            drawRoundRect(
                color = color,
                topLeft = Offset(horizontal, vertical),
                size = Size(width, height),
                cornerRadius = CornerRadius(radius, radius)
            )
        }
    }
}
