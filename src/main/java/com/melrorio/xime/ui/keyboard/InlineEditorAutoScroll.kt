/*
 * While the inline editor reports a drag, polls every 30 ms and scrolls the sub-row 8 px toward
 * the edge the pointer is near, but only when the pointer is vertically inside the row.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.delay

/**
 * 编辑子行靠边自动横向滚动：编辑卡片拖拽期间，指针位于子行左/右边缘时自动
 * 滚动；滚动确有位移时等待一帧再重算顺序，保证重排落点计算使用的是容器块
 * **刚刷新后**的位置（滚动会立即改变各槽位的视觉位置）。
 */
internal suspend fun inlineEditorAutoScroll(
    editor: InlineQuickActionEditor?,
    edge: Float,
    scroll: ScrollState,
    rowBounds: MutableState<Rect>,
) {
    // A null editor ends the loop at once, and editor is non-null below.
    while (editor?.dragging != null) {
        val p = editor.pointer
        val rowRect = rowBounds.value
        // 仅当指针位于子行 y 范围内时才考虑左右边缘滚动。
        val delta = if (p.y in rowRect.top..rowRect.bottom) {
            when {
                p.x < rowRect.left + edge -> -8f
                p.x > rowRect.right - edge -> 8f
                else -> 0f
            }
        } else {
            0f
        }
        if (delta != 0f) {
            val consumed = scroll.scrollBy(delta)
            // At either scroll end scrollBy consumes 0, so there is no frame wait and no reorder.
            if (consumed != 0f) {
                withFrameNanos { }
                editor.reorderAt(editor.pointer)
            }
        }
        delay(30)
    }
}
