/*
 * Compares the current flags with those remembered from the previous call and triggers the
 * highlight when they call for it.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

// 非缩放期间，浮动模式发生切换或刚结束缩放时提示键盘位置。
internal class FloatingModeSync(
    private val resizing: Boolean,
    private val isFloatingMode: Boolean,
    private val highlight: KeyboardPositionHighlight,
    private val seenFloating: MutableState<Boolean>,
    private val seenResizing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!resizing &&
            (seenFloating.value != isFloatingMode || seenResizing.value)
        ) {
            highlight.trigger()
        }
        // Storing both flags after the check makes the next call compare against this one's state.
        seenFloating.value = isFloatingMode
        seenResizing.value = resizing
    }
}
