/*
 * Measures and places the contents of a compact menu in one of two modes chosen by `variant`.
 * Variant 0 sizes a single child to `placement` and puts it at placement's top-left inside a
 * layout that fills the incoming maximum constraints. Any other variant fills the space with the
 * first child and floats the second child near `placement`.
 */
package com.melrorio.xime.ui.common

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class CompactActionMenuPolicy(
    val variant: Int,
    val placement: Rect,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        return when (variant) {
            0 -> {
                // Width is fixed to the rounded placement width and height is only an upper bound,
                // both at least 1. `single()` throws unless there is exactly one child.
                val width = placement.width.roundToInt().coerceAtLeast(1)
                val height = placement.height.roundToInt().coerceAtLeast(1)
                val placeable = measurables.single()
                    .measure(Constraints(minWidth = width, maxWidth = width, maxHeight = height))
                // The layout takes the full maximum size so placement coordinates act as positions
                // inside the parent.
                layout(constraints.maxWidth, constraints.maxHeight, emptyMap()) {
                    placeable.place(placement.left.roundToInt(), placement.top.roundToInt())
                }
            }

            else -> {
                val width = constraints.maxWidth
                val height = constraints.maxHeight
                val menu = measurables[0].measure(Constraints.fixed(width, height))
                val preview = measurables[1].measure(constraints.copy(minWidth = 0, minHeight = 0))
                val gap = 4.dp.roundToPx()
                // The preview is centered horizontally on the placement and clamped to stay within
                // the width.
                val previewX = (placement.center.x - preview.width / 2f).roundToInt()
                    .coerceIn(0, (width - preview.width).coerceAtLeast(0))
                // The preview goes 4dp above the placement when that stays at or below y=0.
                // Otherwise it goes 4dp below; e.g. top 30, gap 11px, preview 40px tall gives -21,
                // so below.
                val previewY = (placement.top - gap - preview.height).takeIf { it >= 0f }
                    ?: (placement.bottom + gap)
                val safePreviewY = previewY.roundToInt()
                    .coerceIn(0, (height - preview.height).coerceAtLeast(0))
                layout(width, height, emptyMap()) {
                    menu.placeRelative(0, 0)
                    // `placeRelative` mirrors both positions in right-to-left layouts.
                    preview.placeRelative(previewX, safePreviewY)
                }
            }
        }
    }
}
