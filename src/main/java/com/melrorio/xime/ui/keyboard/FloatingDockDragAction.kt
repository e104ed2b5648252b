/*
 * Applies each drag event of the floating dock to offsetX and offsetY, in dp, with Y growing
 * upward. With rect present, the drag is rotated by angle and clamped to bounds from
 * floatingRotatedOffsetBounds, and nothing else happens. Without it, the offsets are clamped to
 * ±limitX and minY..maxY, and the horizontal drag, the vertical remainder and a near-dock flag are
 * passed to gesture.move. Each event is consumed first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** Drag handler for the floating dock. */
internal class FloatingDockDragAction(
    private val rect: ResizeRect?,
    private val angle: Float,
    private val density: Density,
    private val limitX: Float,
    private val minY: Float,
    private val maxY: Float,
    private val dockY: Int,
    private val gesture: FloatingDockGesture,
    private val dockRect: ResizeRect?,
    private val boxScope: BoxWithConstraintsScope,
    private val targetRect: ResizeRect,
    private val boundsMargin: Float,
    private val boundsInt: Int,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        if (rect != null) {
            // Rotate the drag into the card's frame before clamping it to the rotated bounds.
            val radians = Math.toRadians(angle.toDouble())
            val cosAngle = cos(radians).toFloat()
            val sinAngle = sin(radians).toFloat()
            // targetRect holds pixels, so its size is divided by density to get dp.
            val bounds =
                floatingRotatedOffsetBounds(
                    boxScope.maxWidth,
                    boxScope.maxHeight,
                    (targetRect.width / density.density).dp,
                    (targetRect.height / density.density).dp,
                    angle,
                    boundsMargin,
                    boundsInt,
                )
            // Standard 2D rotation of the pixel drag, then converted to dp and added; at angle 90
            // a 10 px rightward drag at density 2 leaves X unchanged and lowers Y by 5 dp.
            offsetX.floatValue =
                bounds.clampX(
                    (dragAmount.x * cosAngle - dragAmount.y * sinAngle) / density.density + offsetX.floatValue,
                )
            // Subtracted because screen Y grows downward while offsetY grows upward.
            offsetY.floatValue =
                bounds.clampY(
                    offsetY.floatValue - (dragAmount.y * cosAngle + dragAmount.x * sinAngle) / density.density,
                )
            // The rotated path skips dock detection and gesture.move.
            return
        }
        val dragX = with(density) { dragAmount.x.toDp() }
        val dragY = with(density) { dragAmount.y.toDp() }
        // Kept to measure how much of the vertical drag the clamp let through.
        val previousY = offsetY.floatValue
        offsetX.floatValue = (offsetX.floatValue + dragX.value).coerceIn(-limitX, limitX)
        offsetY.floatValue = (offsetY.floatValue - dragY.value).coerceIn(minY, maxY)
        offsetX.floatValue.roundToInt()
        // Positions below the dock give a negative distance, which clamps to 0, so the dock counts
        // as near up to 12 dp above dockY; dockY 100 and offsetY 110.4 round to 10 (near), while
        // 113 does not.
        val distanceToDock = offsetY.floatValue.roundToInt().toFloat() - dockY
        val nearDock = distanceToDock.coerceAtLeast(0f) <= 12f
        // Part of the vertical drag that the clamping did not absorb.
        val movedY = dragY.value - (previousY - offsetY.floatValue)
        // With dragY 10 dp and offsetY only 4 dp above minY, offsetY drops 4 and movedY is 6;
        // near-dock only counts when a dockRect exists.
        gesture.move(dragX.value, movedY, nearDock && dockRect != null)
    }
}
