/*
 * Paints a horizontal performance scale onto a Compose DrawScope that arrives as an untyped
 * argument. It draws a full-width track, then a highlighted segment from 0 up to stepPercent, then
 * one dot for each entry of scalePercents, and finally a two-layer thumb at stepPercent. Every x
 * position comes from performanceScaleX with the same pixel inset, so the track, dots and thumb
 * line up. All shapes are centred vertically at half the canvas height.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/** Draws the performance scale: track, active part, tick marks and thumb. */
class PerformanceScaleDrawer(
    private val activeColor: Color,
    private val stepPercent: Int,
    private val colorScheme: ColorScheme,
    private val scalePercents: ArrayList<Pair<String, Int>>,
    private val inactiveColor: Color
) : (Any?) -> Any? {
    /**
     * p0 must be a DrawScope, or the cast throws ClassCastException. Draw calls paint over earlier
     * ones, so the order matters: the thumb covers the track and any dot at the same percent.
     */
    override fun invoke(p0: Any?): Any? {
        val scale = p0 as DrawScope
        // The inset is converted to pixels once and reused in every performanceScaleX call, so all
        // positions share the same edges.
        val scaleInsetPx = scale.toPx(scaleInset)
        val trackY = scale.size.height / 2f
        val strokeWidth = scale.toPx(4.dp)

        // Inactive track
        scale.drawLine(
            color = activeColor,
            start = Offset(performanceScaleX(scaleInsetPx, scale, 0), trackY),
            end = Offset(performanceScaleX(scaleInsetPx, scale, 100), trackY),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )

        // Active track
        if (stepPercent > 0) {
            // This segment is skipped when stepPercent is 0 or negative, and then only the full
            // track shows.
            scale.drawLine(
                color = colorScheme.primary,
                start = Offset(performanceScaleX(scaleInsetPx, scale, 0), trackY),
                end = Offset(performanceScaleX(scaleInsetPx, scale, stepPercent), trackY),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }

        // Scale tick marks
        for ((_, percent) in scalePercents) {
            // A dot counts as reached when its percent is at most stepPercent. For example, with
            // stepPercent 50, dots at 0, 25 and 50 use primary, while 75 and 100 use
            // inactiveColor. The String half of each pair is not used here.
            scale.drawCircle(
                color = if (percent <= stepPercent) colorScheme.primary else inactiveColor,
                radius = scale.toPx(4.dp),
                center = Offset(performanceScaleX(scaleInsetPx, scale, percent), trackY)
            )
        }

        // Thumb
        scale.drawCircle(
            color = colorScheme.primary,
            radius = scale.toPx(9.dp),
            center = Offset(performanceScaleX(scaleInsetPx, scale, stepPercent), trackY)
        )
        // A smaller onPrimary circle (3.5 dp) sits on the 9 dp primary circle at the same centre,
        // so the thumb looks like a ring with a light core.
        scale.drawCircle(
            color = colorScheme.onPrimary,
            radius = scale.toPx(3.5.dp),
            center = Offset(performanceScaleX(scaleInsetPx, scale, stepPercent), trackY)
        )

        // Unit is returned only to satisfy the (Any?) -> Any? signature.
        return Unit
    }
}
