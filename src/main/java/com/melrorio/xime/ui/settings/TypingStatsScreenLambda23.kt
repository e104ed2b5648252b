/*
 * Produces a Canvas draw lambda for a heatmap. Each day from firstDay to lastDay becomes a square
 * cell in a grid of 53 columns, with the cell size taken from the canvas width.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.melrorio.xime.stats.TypingStatsData

internal fun heatmapCells(
    firstDay: Int,
    lastDay: Int,
    data: TypingStatsData,
    emptyColor: Color,
    heatColor: Color,
    maxCount: Long,
): DrawScope.() -> Unit = {
    val gap = 1.5.dp.toPx()
    val cell = (size.width - gap * 52) / 53f
    for (day in firstDay..lastDay) {
        // One column per week, one row per weekday
        val offset = day - firstDay
        val column = offset / 7
        val row = offset % 7
        val chars = data.chars(day)
        // Nonzero days get an alpha from 0.25 up to 1.0 at maxCount, so light days stay visible.
        // For example, half of maxCount gives 0.625.
        val color = if (chars == 0L) emptyColor else heatColor.copy(alpha = chars * 0.75f / maxCount + 0.25f)
        val step = cell + gap
        drawRoundRect(
            color = color,
            topLeft = Offset(column * step, row * step),
            size = Size(cell, cell),
            cornerRadius = CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx()),
        )
    }
}
