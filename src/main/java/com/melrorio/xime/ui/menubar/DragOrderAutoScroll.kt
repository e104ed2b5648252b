package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.withFrameNanos

/**
 * Scrolls the list while the dragged row sits within [edge] px of either
 * viewport edge, at up to [speed] per second toward that edge. Speed is
 * proportional to how deep into the zone the row is (0 at the boundary,
 * full at the edge), so scrolling eases in rather than jumping. Doesn't
 * scroll when there's nothing further to scroll, and returns once the drag ends.
 */
suspend fun autoScrollDragOrder(state: DragOrderState, edge: Float, speed: Float) {
    if (state.dragging == null) return
    // The first frame sets the baseline, so the first dt measures one frame rather than the frame
    // clock's absolute time.
    var lastNanos = withFrameNanos { it }
    while (state.dragging != null) {
        val frameNanos = withFrameNanos { it }
        // Clamp dt so a long gap between frames can't yank the scroll.
        val dt = ((frameNanos - lastNanos) / 1_000_000_000f).coerceAtMost(0.05f)
        lastNanos = frameNanos

        // Wait for hasMoved so a press alone never scrolls.
        if (state.dragging != null && state.hasMoved) {
            val info = state.list.layoutInfo
            val rowTop = state.top + state.grabOffset
            val start = info.viewportStartOffset
            val end = info.viewportEndOffset
            val direction = when {
                rowTop < start + edge && state.canScrollToward(up = true) ->
                    -((start + edge - rowTop) / edge).coerceIn(0f, 1f)
                rowTop > end - edge && state.canScrollToward(up = false) ->
                    ((rowTop - end + edge) / edge).coerceIn(0f, 1f)
                else -> 0f
            }
            if (direction != 0f) state.scroll(direction * speed * dt)
        }
    }
}
