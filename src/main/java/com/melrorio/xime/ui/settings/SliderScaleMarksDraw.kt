/*
 * Draws a vertical tick at each mark's position along an inset slider track. The position formula
 * is the same one SliderScaleMarksMeasurePolicy uses for labels, so ticks and labels line up.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class SliderScaleMarksDraw(
    val trackInset: Dp,
    val marks: List<SliderMark>,
    val markColor: Color,
    val tickColor: Color,
    val range: ClosedFloatingPointRange<Float>,
    val span: Float,
) : ((DrawScope) -> Unit) {
    override fun invoke(scope: DrawScope) {
        val trackPx = with(scope) { this@SliderScaleMarksDraw.trackInset.toPx() }
        // The track excludes the inset on both sides and is never narrower than 1px. For example,
        // with width 300px, inset 10px, range 0..38 and span 38, a mark at 19 lands at 0.5 × 280 +
        // 10 = 150px. Values outside the range are clamped to the track ends.
        val trackWidth = (scope.size.width - 2f * trackPx).coerceAtLeast(1f)
        for (mark in this.marks) {
            // Only a mark valued exactly 19 is major: it uses full markColor and is 8dp long and
            // 2dp wide. Other marks use tickColor at 60% alpha and are 6dp long and 1dp wide.
            val isMajor = mark.value == 19f
            val x = ((mark.value - this.range.start) / this.span)
                .coerceIn(0f, 1f) * trackWidth + trackPx
            scope.drawLine(
                color = if (isMajor) this.markColor else this.tickColor.copy(alpha = 0.6f),
                start = Offset(x, 0f),
                end = Offset(x, with(scope) { if (isMajor) 8.dp.toPx() else 6.dp.toPx() }),
                strokeWidth = with(scope) { if (isMajor) 2.dp.toPx() else 1.dp.toPx() },
            )
        }
    }
}
