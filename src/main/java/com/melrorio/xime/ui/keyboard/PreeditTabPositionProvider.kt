/*
 * Positions a tab popup so that its lowest notch px hang below the anchor's top. tabBounds records
 * only the part above, of height popup height minus notch. strip or isLeft wins first and aligns
 * left edges shifted shift px left, isRight aligns right edges shifted shift px right, and
 * otherwise the tab is centered.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

import kotlin.ranges.coerceIn

internal class PreeditTabPositionProvider(
    private val notch: Int,
    private val strip: Boolean,
    private val isLeft: Boolean,
    private val shift: Int,
    private val isRight: Boolean,
    private val tabBounds: MutableState<IntRect>,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val visibleHeight = popupContentSize.height - notch
        val x =
            if (strip || isLeft) {
                anchorBounds.left - shift
            } else if (isRight) {
                anchorBounds.right + shift - popupContentSize.width
            } else {
                anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
            }.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val y =
            (anchorBounds.top - visibleHeight)
                .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        val offset = IntOffset(x, y)
        val rect = IntRect(offset, IntSize(popupContentSize.width, visibleHeight))
        if (tabBounds.value != rect) tabBounds.value = rect
        return offset
    }
}
