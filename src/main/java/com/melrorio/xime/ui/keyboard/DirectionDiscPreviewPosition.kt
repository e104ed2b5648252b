/*
 * Positions a key's preview popup by clamping a centered, above-anchor offset into the window,
 * then letting a placement object adjust it. layoutDirection is ignored.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places the popup horizontally centered above the anchor, kept at least
 * [margin] pixels inside the window, then hands the offset to [placement].
 */
internal class DirectionDiscPreviewPosition(
    private val placement: PopupWindowPlacement,
    private val margin: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val centeredX = anchorBounds.center.x - popupContentSize.width / 2
        val minX = margin
        // Raising maxX to minX stops coerceIn from throwing when the popup is wider than the
        // window less both margins. For example, window 300, popup 320 and margin 8 give -28,
        // which is raised to 8.
        val maxX = (windowSize.width - popupContentSize.width - margin).coerceAtLeast(minX)
        val clampedX = centeredX.coerceIn(minX, maxX)

        // Near the window top this goes negative and is clamped to margin.
        val aboveTop = anchorBounds.top - popupContentSize.height - margin
        val minY = margin
        val maxY = (windowSize.height - popupContentSize.height - margin).coerceAtLeast(minY)
        return placement.place(
            IntOffset(
                x = clampedX,
                y = aboveTop.coerceIn(minY, maxY),
            ),
        )
    }
}
