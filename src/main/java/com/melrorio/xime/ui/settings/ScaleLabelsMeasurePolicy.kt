/*
 * Places each label from the inset-adjusted percentage it is given. With overlap avoidance, labels
 * go into rows greedily in left-to-right order. The container always takes the full max width.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 刻度标签的布局规则：先把每个标签量出来，按刻度百分比横向居中摆放。
 *
 * `avoidOverlap=true` 时，挤在一起的标签会被分到不同的行（最多新开 2 行），
 * 行都放不下时挤进当前铺得最靠左的那一行，并往右推开。
 * 容器高度按用到的行数乘以最高标签的高度。
 */
internal class ScaleLabelsMeasurePolicy(
    private val inset: Float,
    private val points: List<Number>,
    private val avoidOverlap: Boolean,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Dropping the minimums lets each label keep its natural size instead of being stretched
        // to the container's minimum.
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        val width = constraints.maxWidth
        val startPx = inset.dp.roundToPx()
        val drawableWidth = width - 2 * startPx
        // points[i] belongs to the i-th measurable, so points needs an entry for every label.
        val portions = points
        // With width 1000, startPx 20 and drawableWidth 960, a 100 px label at 50 gets
        // 50*960/100+20-50 = 450, clamped to 0..900.
        val left =
            IntArray(placeables.size) { i ->
                (portions[i].toFloat() * drawableWidth / 100f + startPx - placeables[i].width / 2f)
                    .roundToInt()
                    .coerceIn(0, max(0, width - placeables[i].width))
            }
        val forcedRow: IntArray
        if (avoidOverlap) {
            forcedRow = IntArray(placeables.size)
            val widths = IntArray(placeables.size) { placeables[it].width }
            val gap = 8.dp.roundToPx()
            val rows = ArrayList<Int>() // 每一行当前铺到的最右边 x
            for (i in left.indices.sortedBy { left[it] }) {
                // This picks the first row that leaves at least gap before this label. For
                // example, with row end 120, gap 8 and left 130, the label fits row 0.
                var row = rows.indexOfFirst { end -> left[i] >= end + gap }
                if (row < 0 && rows.size < 2) {
                    // 现有的行都放不下，且还不到 2 行：新开一行。
                    row = rows.size
                    // This 0 is overwritten below with the new label's right end.
                    rows += 0
                } else if (row < 0) {
                    // 没有行能放下：挤进铺得最靠左的那行，往右推开，但不超出右边缘。
                    row = rows.indices.minBy { rows[it] }
                    // Against the right edge, the pushed label can still overlap the row's
                    // previous label.
                    left[i] = min(rows[row] + gap, width - widths[i]).coerceAtLeast(0)
                }
                forcedRow[i] = row
                rows[row] = left[i] + widths[i]
            }
        } else {
            // Without avoidance every label sits in row 0.
            forcedRow = IntArray(placeables.size)
        }
        // 宽度铺满容器，高度按用到的行数乘以最高标签的高度。
        val rowHeight = placeables.maxOfOrNull { it.height } ?: 0
        // Row indices stay at 0 or 1, so the height is at most twice the tallest label. With no
        // labels it is 0.
        val height = ((forcedRow.maxOrNull() ?: 0) + 1) * rowHeight
        return layout(width, height) {
            for (i in placeables.indices) {
                placeables[i].place(left[i], forcedRow[i] * rowHeight)
            }
        }
    }
}
