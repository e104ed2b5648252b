/*
 * Attaches the collapse gesture to a composable. It takes the shared expansion from the
 * CompositionLocal, records the node's layout coordinates, and runs the gesture once per pointer
 * gesture. It also provides a drawing modifier that hands the text selection handle color to
 * cyMotion.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * 剪贴板面板折叠手势修饰符：在 [enabled] 为真、[atTop] 返回 true 且面板高于折叠高度时，
 * 接管向下拖动以折叠面板。
 *
 * [enabled] 与 [atTop] 经 `rememberUpdatedState` 读取，改变它们不会重启手势。
 */
internal fun Modifier.clipboardPanelCollapseGesture(
    enabled: Boolean,
    atTop: () -> Boolean,
): Modifier = composed {
    val expansion = LocalClipboardPanelExpansion.current
    // rememberUpdatedState lets the running gesture read the latest enabled and atTop values
    // without restarting pointerInput.
    val currentEnabled = rememberUpdatedState(enabled)
    val currentAtTop = rememberUpdatedState(atTop)
    if (expansion == null) {
        // 无共享状态：不接管手势。
        this
    } else {
        // 追踪锚点坐标，把触点映射到屏幕坐标（与 underlay 同一坐标系）。
        val coords = remember { arrayOfNulls<LayoutCoordinates>(1) }
        this
            .onGloballyPositioned { coords[0] = it }
            .pointerInput(expansion) {
                // awaitEachGesture runs the gesture again for each new down once the previous
                // gesture finishes.
                awaitEachGesture {
                    clipboardPanelCollapseGesture(expansion, currentEnabled, currentAtTop, coords, this@pointerInput)
                }
            }
    }
}

/**
 * 以文本选择手柄颜色绘制的动效修饰符。
 */
internal fun Modifier.handleColorMotion(
    function: () -> Unit,
    flag: Boolean,
): Modifier = composed {
    val selectionHandleColor = LocalTextSelectionColors.current.handleColor
    // The handle color is read during composition and captured by the cache block, which passes it
    // to cyMotion along with function and flag.
    drawWithCache { cyMotion(selectionHandleColor, function, flag) }
}
