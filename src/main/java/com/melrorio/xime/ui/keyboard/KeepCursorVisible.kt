/*
 * Scrolls a horizontal ScrollState just far enough to keep the caret of cursor inside the
 * viewport.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextLayoutResult

import kotlin.ranges.coerceIn

/** 保持光标在可视区域内：水平滚动时随光标移动。 */
internal suspend fun keepCursorVisible(
    lines: ScrollState,
    displayText: String,
    cursor: Int,
    layout: State<TextLayoutResult?>,
) {
    val res = layout.value ?: return
    // A layout made for older text would give caret positions in the wrong string, so nothing
    // scrolls until the layout matches displayText.
    if (res.layoutInput.text.text != displayText) return
    val caretRect = res.getCursorRect(cursor.coerceIn(0, displayText.length))
    val left = caretRect.left
    val right = caretRect.right
    when {
        left < lines.value -> lines.scrollTo(left.toInt().coerceAtLeast(0))
        right > lines.value + lines.viewportSize -> {
            // Example: caret right 500 and viewport 300 give a target of 216, which leaves 16 px
            // beyond the caret.
            val target = (right - lines.viewportSize + 16f).toInt()
            lines.scrollTo(target.coerceAtLeast(0))
        }
    }
}
