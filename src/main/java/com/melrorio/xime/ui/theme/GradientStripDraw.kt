/*
 * Fills the node with a linear gradient whose start and end are fractions of the node size, then
 * draws content on top.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class GradientStripDraw(
    private val start: Offset,
    private val end: Offset,
    private val colors: List<Color>,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        drawScope.draw()
    }

    private fun ContentDrawScope.draw() {
        // start/end 为相对尺寸的比例坐标
        val s = Offset(start.x * size.width, start.y * size.height)
        // Example: end (1, 0.5) on a 200×80 node gives (200, 40).
        val e = Offset(end.x * size.width, end.y * size.height)
        drawRect(
            brush = Brush.linearGradient(colors = colors, start = s, end = e),
            size = size,
        )
        drawContent()
    }
}
