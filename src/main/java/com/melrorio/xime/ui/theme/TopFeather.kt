package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas

/**
 * Draws [draw] only under the glass's top feather: nothing above [topPx], fading in over the
 * next [featherPx], in full below. With no [topPx] (no feather source) all of it is drawn.
 */
fun DrawScope.drawUnderTopFeather(topPx: Float?, featherPx: Float, draw: DrawScope.() -> Unit) {
    if (topPx == null) {
        draw()
        return
    }
    val top = topPx.coerceIn(0f, size.height)
    val bottom = (topPx + featherPx).coerceIn(top, size.height)
    clipRect(top = bottom) { draw() }
    if (bottom <= top) return
    drawIntoCanvas { canvas ->
        canvas.saveLayer(Rect(0f, top, size.width, bottom), Paint())
        clipRect(top = top, bottom = bottom) { draw() }
        drawRect(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = topPx, endY = topPx + featherPx),
            topLeft = Offset(0f, top),
            size = Size(size.width, bottom - top),
            blendMode = BlendMode.DstIn,
        )
        canvas.restore()
    }
}
