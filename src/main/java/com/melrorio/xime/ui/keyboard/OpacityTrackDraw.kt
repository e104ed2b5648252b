/*
 * Paints the opacity slider in one pass: a rounded background track, a filled section up to the
 * current value, then the thumb circle. Fill and thumb both follow the slider's coerced fraction
 * and mirror for right-to-left layouts.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.material3.SliderState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

internal class OpacityTrackDraw(
    private val height: Dp,
    private val trackColor: Color,
    private val state: SliderState,
    private val fillColor: Color,
    private val thumbColor: Color,
    private val thumbRadius: Float
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // The track reaches half of this height past each edge
            val halfPx = height.toPx() / 2f
            // Half the height gives fully rounded, pill-shaped ends.
            val cornerRadius = CornerRadius(size.height / 2f)

            // Track background
            drawRoundRect(
                color = trackColor,
                topLeft = Offset(-halfPx, 0f),
                size = Size(halfPx * 2f + size.width, size.height),
                cornerRadius = cornerRadius,
            )

            // Filled portion up to the thumb position
            val fraction = state.coercedValueAsFraction
            val isRtl = layoutDirection == LayoutDirection.Rtl
            // Thumb x position in px. Example with width 200 and fraction 0.25: LTR gives 50, RTL
            // gives 200 × 0.75 = 150.
            val filledRight = size.width * (if (isRtl) 1f - fraction else fraction)
            // At zero nothing is filled, so no sliver of fill shows in the overhang past the edge.
            if (fraction > 0f) {
                // LTR runs from -halfPx to filledRight. RTL starts at filledRight and spans width
                // × fraction + halfPx: 150 plus 50 reaches the right edge, then the overhang.
                drawRoundRect(
                    color = fillColor,
                    topLeft = Offset(if (isRtl) filledRight else -halfPx, 0f),
                    size = Size(size.width * fraction + halfPx, size.height),
                    cornerRadius = cornerRadius,
                )
            }

            // Thumb circle
            drawCircle(
                color = thumbColor,
                radius = thumbRadius * 12.dp.toPx(),
                center = Offset(filledRight, size.height / 2f),
            )
        }
    }
}
