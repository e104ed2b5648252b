/*
 * Scrolls the row sideways while an item is dragged near its edges, polling every 30 ms; after
 * each step moveToPointer reorders, so the slot follows content sliding under a still pointer.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.delay

/**
 * 拖拽靠边自动横向滚动循环：拖拽进行期间，指针位于行区域左/右边缘时，
 * 自动把横向滚动容器向该方向滚动，并在滚动后按指针重算目标槽位。
 * 离开边缘区域时停止滚动。
 */
internal suspend fun dragEdgeScrollLoop(
    edge: Float,
    scroll: ScrollState,
    dragged: MutableState<String?>,
    pointer: MutableState<Offset>,
    rowBounds: MutableState<Rect>,
    order: MutableState<List<String>>,
    bounds: Map<String, Rect>,
) {
    // Ends once pointerDragGesture's finally block clears dragged.
    while (dragged.value != null) {
        val x = pointer.value.x
        val rowRect = rowBounds.value
        val delta = when {
            // Example: with row left 0 and edge 40, x 25 scrolls by -8 and x 60 does not scroll.
            x < rowRect.left + edge -> -8f
            x > rowRect.right - edge -> 8f
            else -> 0f
        }
        if (delta != 0f) {
            scroll.scrollBy(delta)
            moveToPointer(dragged, order, bounds, pointer)
        }
        delay(30)
    }
}
