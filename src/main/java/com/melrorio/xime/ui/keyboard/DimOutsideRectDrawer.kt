/*
 * Paints a translucent black veil over the whole draw area except a hole shaped by the outline
 * laid over the rect. The hole can be rotated about a pivot. The outline is built at the origin,
 * moved to the rect, rotated, and then used as an excluding clip for one full-area fill.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.roundToInt

private class DimOutsideRectDrawer(
    private val rect: ResizeRect,
    private val shape: Shape,
    private val rotation: Float,
    private val pivot: Offset,
) : (DrawScope) -> Unit {
        override fun invoke(scope: DrawScope) {
            // Edges and size are snapped to whole pixels, and width and height are kept at least 1
            // so the outline is never empty. For example, left 10.4 with width 0.3 gives left 10
            // and width 1.
            val left = rect.left.roundToInt().toFloat()
            val top = rect.top.roundToInt().toFloat()
            val width = rect.width.roundToInt().toFloat().coerceAtLeast(1f)
            val height = rect.height.roundToInt().toFloat().coerceAtLeast(1f)
            val size = Size(width, height)
            val clipPath = Path().apply {
                addOutline(shape.createOutline(size, scope.layoutDirection, scope))
                translate(Offset(left, top))
                if (rotation != 0f) {
                    val matrix = Matrix()
                    // Translating to the pivot, rotating by rotation degrees and translating back
                    // turns the hole about pivot rather than about the origin.
                    matrix.translate(pivot.x, pivot.y)
                    matrix.rotateZ(rotation)
                    matrix.translate(-pivot.x, -pivot.y)
                    transform(matrix)
                }
            }
            with(scope.drawContext) {
                val saveSize = this.size
                // Saving here and restoring in finally keeps the difference clip from leaking into
                // later drawing, and the draw context size is put back.
                canvas.save()
                try {
                    canvas.clipPath(clipPath, ClipOp.Difference)
                    scope.drawRect(color = Color.Black.copy(alpha = 0.44f))
                } finally {
                    canvas.restore()
                    this.size = saveSize
                }
            }
        }
    }
