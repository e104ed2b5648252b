package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.delay

/**
 * While a quick action is being dragged, turns the page when the pointer rests near the left or
 * right edge of the menu, then re-applies the reorder at the pointer on the new page.
 */
internal suspend fun scrollPagesWhileDragging(
    inlineEditor: InlineQuickActionEditor?,
    pageEdge: Float,
    pagerState: PagerState,
    latestPageCount: State<Int>,
) {
    // Checked after each wait, so one more pass may run after the drag ends.
    while (inlineEditor?.dragging != null) {
        // The pointer has to stay near an edge. At most one page turns per 650ms.
        delay(650)
        val area = inlineEditor.menuArea
        val point = inlineEditor.pointer
        // Only a pointer within the menu's vertical bounds can turn a page.
        if (point.y in area.top..area.bottom) {
            val currentPage = pagerState.currentPage
            val target = when {
                point.x < area.left + pageEdge -> currentPage - 1
                point.x > area.right - pageEdge -> currentPage + 1
                else -> currentPage
            }.coerceIn(0, (latestPageCount.value - 1).coerceAtLeast(0))
            if (target != pagerState.currentPage) {
                pagerState.scrollToPage(target)
                // Waits a frame so the new page is laid out before the reorder uses the pointer
                // position.
                withFrameNanos { }
                inlineEditor.reorderAt(inlineEditor.pointer)
            }
        }
    }
}
