/*
 * Centers a popup on a point that starts at (labelSize[0]/2, -(labelSize[1]/2 + gap)) from the
 * anchor's top-left corner and is turned by rotation degrees about that corner. labelSize must
 * hold at least two entries.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

internal class RotatedPreeditPreviewPositionProvider(
    private val labelSize: IntArray,
    private val gap: Int,
    private val rotation: Float,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Example: labelSize [40, 20] and gap 4 give (20, -14); at rotation 90 this becomes (14,
        // 20).
        val (dx, dy) =
            rotatePoint(
                labelSize[0] / 2f,
                -(labelSize[1] / 2f + gap),
                0f,
                0f,
                rotation,
            )
        return IntOffset(
            (anchorBounds.left + dx - popupContentSize.width / 2f).roundToInt(),
            (anchorBounds.top + dy - popupContentSize.height / 2f).roundToInt(),
        )
    }
}

/** The point ([x], [y]) turned [degrees] clockwise (screen coordinates) about ([pivotX], [pivotY]). */
internal fun rotatePoint(x: Float, y: Float, pivotX: Float, pivotY: Float, degrees: Float): Offset {
    val radians = Math.toRadians(degrees.toDouble())
    val dx = x - pivotX
    val dy = y - pivotY
    // Example: the point (1, 0) turned 90 degrees about the origin gives (0, 1), one unit down the
    // screen.
    return Offset(
        pivotX + (dx * cos(radians) - dy * sin(radians)).toFloat(),
        pivotY + (dx * sin(radians) + dy * cos(radians)).toFloat(),
    )
}
