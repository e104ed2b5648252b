package com.melrorio.xime.ui.settings

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * Draws the 0..100 performance scale: the full track, the active part up to [level],
 * a dot for every mark and the thumb at [level].
 */
internal fun DrawScope.drawPerformanceScale(
    trackColor: Color,
    level: Int,
    colorScheme: ColorScheme,
    marks: ArrayList<Pair<String, Int>>,
    inactiveMarkColor: Color
) {
    // With a width of 300px and an inset of 20px, x(50) = 20 + 260 × 50 / 100 = 150px.
    val inset = scaleInset.toPx()
    val centerY = size.height / 2f
    val strokeWidth = 4.dp.toPx()

    // Maps a scale value (0..100) to its x position between the insets.
    fun x(value: Int): Float = inset + (size.width - inset * 2f) * value / 100f

    drawLine(trackColor, Offset(x(0), centerY), Offset(x(100), centerY), strokeWidth, StrokeCap.Round)
    // At level 0 the active line would have zero length, but its round cap would still paint a
    // dot.
    if (level > 0) {
        drawLine(colorScheme.primary, Offset(x(0), centerY), Offset(x(level), centerY), strokeWidth, StrokeCap.Round)
    }
    // Only the mark values are used here. A mark at or below the level counts as reached.
    for ((_, value) in marks) {
        drawCircle(
            if (value <= level) colorScheme.primary else inactiveMarkColor,
            4.dp.toPx(),
            Offset(x(value), centerY)
        )
    }
    // The thumb is drawn last so it covers the track and the mark dots.
    drawCircle(colorScheme.primary, 9.dp.toPx(), Offset(x(level), centerY))
    drawCircle(colorScheme.onPrimary, 3.5.dp.toPx(), Offset(x(level), centerY))
}
