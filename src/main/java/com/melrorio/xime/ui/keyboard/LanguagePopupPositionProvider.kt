/*
 * Positions the popup at the menu panel's own top-left corner, ignoring the anchor bounds, and
 * clamps it so the popup stays inside the window.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/** 菜单定位: 取菜单面板自身的位置(不使用 anchorBounds)，越界时夹紧到窗口内。 */
class LanguagePopupPositionProvider(
    private val menuPanel: Rect,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Example: with a window 1080 wide and a popup 400 wide, a panel left of 900.4 rounds to
        // 900 and is clamped to 680. If the popup is wider than the window, the upper bound
        // becomes 0 and x is 0.
        return IntOffset(
            x = menuPanel.left.roundToInt().coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)),
            y = menuPanel.top.roundToInt().coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0)),
        )
    }
}
