/*
 * Places a popup gap px above its anchor and records the rectangle it ends up in within
 * bubbleBounds. The value of align picks center or right alignment, and any other value aligns
 * left edges. x stays margin px from both window sides, and y is kept inside the window.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

import kotlin.ranges.coerceIn

internal class PreeditPreviewPositionProvider(
    private val align: String,
    private val margin: Int,
    private val gap: Int,
    private val bubbleBounds: MutableState<IntRect>,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val x =
            when (align) {
                "center" -> anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
                "right" -> anchorBounds.right - popupContentSize.width
                else -> anchorBounds.left
            }.coerceIn(margin, (windowSize.width - popupContentSize.width - margin).coerceAtLeast(margin))
        val y =
            (anchorBounds.top - popupContentSize.height - gap)
                .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        val offset = IntOffset(x, y)
        val rect = IntRect(offset, popupContentSize)
        if (bubbleBounds.value != rect) bubbleBounds.value = rect
        return offset
    }
}
