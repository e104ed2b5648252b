/*
 * Measures the mark labels and centres each one on its tick, using the same inset-track position
 * as SliderScaleMarksDraw. Children are matched to marks by index, so there must be at least as
 * many marks as measured children.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class SliderScaleMarksMeasurePolicy(
    val trackInset: Dp,
    val marks: List<SliderMark>,
    val range: ClosedFloatingPointRange<Float>,
    val span: Float,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Minimums are dropped so each label takes its natural size.
        val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val placeables = measurables.map { it.measure(childConstraints) }
        val maxWidth = constraints.maxWidth
        val trackPx = this@SliderScaleMarksMeasurePolicy.trackInset.toPx()
        val trackWidth = (maxWidth - 2f * trackPx).coerceAtLeast(1f)
        val labelTop = 10.dp.roundToPx()
        // The height is a 10dp top gap plus the tallest label; with no labels, it is just the gap.
        val height = labelTop + (placeables.maxOfOrNull { it.height } ?: 0)
        return layout(maxWidth, height, emptyMap()) {
            placeables.forEachIndexed { index, placeable ->
                val x = ((this@SliderScaleMarksMeasurePolicy.marks[index].value - this@SliderScaleMarksMeasurePolicy.range.start) / this@SliderScaleMarksMeasurePolicy.span)
                    .coerceIn(0f, 1f) * trackWidth + trackPx - placeable.width / 2f
                // The position is clamped so a label never spills past either edge. For example,
                // with maxWidth 300, inset 10 and a 40px label, a mark at range.start gives 10 −
                // 20 = −10, which is placed at 0.
                placeable.place(x.roundToInt().coerceIn(0, (maxWidth - placeable.width).coerceAtLeast(0)), labelTop)
            }
        }
    }
}
