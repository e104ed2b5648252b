/*
 * Centres the popup horizontally over the anchor and puts its bottom one gap above the anchor's
 * top, clamping both coordinates into the window. Each time it is asked for a position, it also
 * writes the height free above the anchor into availableHeightState.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class QuickSendPopupPositionProvider(
    private val safeTop: Int,
    private val gap: Int,
    private val availableHeightState: MutableIntState,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // 锚点上方放不下时，退回到整个窗口高度
        val available = (anchorBounds.top - safeTop - gap * 2).coerceAtLeast(0)
            .let { if (it > 0) it else windowSize.height - safeTop - gap * 2 }
            .coerceAtLeast(1)
        // Example with safeTop 80 and gap 16: an anchor top of 1200 gives 1200 - 80 - 32 = 1088,
        // while an anchor top of 100 gives a negative value, which becomes 0 and falls back to the
        // window height minus 112.
        availableHeightState.intValue = available
        val banner = anchorBounds
        val centeredX = banner.left + (banner.width - popupContentSize.width) / 2
        // Example: an anchor at left 0 with width 1080 and a popup width of 1000 gives x = 40; a
        // popup wider than the window is pinned at x = 0.
        val x = centeredX.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val popupH = popupContentSize.height
        val topBelowContent = anchorBounds.top - popupH - gap
        // Example: an anchor top of 1200, popup height 500 and gap 16 give y = 684; a popup too
        // tall for the space above is clamped to y = 0 and overlaps the anchor.
        val pos = topBelowContent.coerceIn(0, (windowSize.height - popupH).coerceAtLeast(0))
        return IntOffset(x = x, y = pos)
    }
}
