/*
 * Produces Canvas draw lambdas for two bar charts: one for a list of daily counts laid out in 30
 * slots, and one for data.hours in 24 slots. Both are scaled against the caller's maxCount and
 * drawn up from the bottom edge.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.melrorio.xime.stats.TypingStatsData

internal fun dailyBars(
    counts: ArrayList<Long>,
    maxCount: Long,
    emptyColor: Color,
    barColor: Color,
): DrawScope.() -> Unit = {
    val gap = 3.dp.toPx()
    val bar = (size.width - gap * 29) / 30f
    counts.forEachIndexed { i, v ->
        val h = when {
            // A zero count draws a 2 dp stub in emptyColor so the slot stays visible. A nonzero
            // count is scaled by maxCount and kept at least 3 dp tall; for example, a quarter of
            // maxCount on a 100 px canvas gives 25 px.
            v == 0L -> 2.dp.toPx()
            else -> (size.height * v / maxCount).let { if (it < 3.dp.toPx()) 3.dp.toPx() else it }
        }
        drawRoundRect(
            color = if (v == 0L) emptyColor else barColor,
            topLeft = Offset(i * (bar + gap), size.height - h),
            size = Size(bar, h),
            cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx()),
        )
    }
}

internal fun hourlyBars(
    data: TypingStatsData,
    maxCount: Long,
    emptyColor: Color,
    barColor: Color,
): DrawScope.() -> Unit = {
    val gap = 2.dp.toPx()
    val bar = (size.width - gap * 23) / 24f
    data.hours.forEachIndexed { i, v ->
        val h = when {
            // Uses the same sizing as the daily chart, with 24 slots and a 2 dp gap.
            v == 0L -> 2.dp.toPx()
            else -> (size.height * v / maxCount).let { if (it < 3.dp.toPx()) 3.dp.toPx() else it }
        }
        drawRoundRect(
            color = if (v == 0L) emptyColor else barColor,
            topLeft = Offset(i * (bar + gap), size.height - h),
            size = Size(bar, h),
            cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx()),
        )
    }
}
