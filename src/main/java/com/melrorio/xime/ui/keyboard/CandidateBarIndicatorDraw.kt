/*
 * Draws a vertical divider left of the item's origin, centred vertically, with width, position and
 * height rounded to whole pixels so its edges stay sharp.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Thin vertical divider, centred halfway into the spacing before the item.
internal class CandidateBarIndicatorDraw(
    private val length: TextUnit,
    private val color: Color,
    private val inset: Dp,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val widthPx = 1.dp.toPx().roundToInt().coerceAtLeast(1)
            // Half the inset, negated, puts the centre in the gap: inset 8dp at density 2 gives a
            // centre of -8px and a width of 2px, so the bar spans x -9 to -7.
            val center = (-inset.toPx()) / 2f
            val leftPx = (center - widthPx / 2f).roundToInt()
            // The bar is never taller than the item.
            val heightPx = minOf(length.toPx(), size.height).roundToInt()
            val topPx = ((size.height - heightPx) / 2f).roundToInt()
            drawRect(
                color = color,
                topLeft = Offset(leftPx.toFloat(), topPx.toFloat()),
                size = Size(widthPx.toFloat(), heightPx.toFloat()),
            )
        }
    }
}
