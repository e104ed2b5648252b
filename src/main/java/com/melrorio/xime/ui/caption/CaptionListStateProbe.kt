/*
 * Reads one fact from a LazyListState, chosen by kind. Kind 0 reports whether the list cannot
 * scroll further forward, 1 the total item count, 2 whether any visible item is taller than the
 * viewport, and any other kind whether a scroll is in progress. The result is a Boolean or an Int,
 * boxed as Any.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.lazy.LazyListState

class CaptionListStateProbe(
    val state: LazyListState,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> !state.canScrollForward
            1 -> state.layoutInfo.totalItemsCount
            2 -> {
                // Whether any visible item is taller than the viewport.
                val layoutInfo = state.layoutInfo
                // For example, a viewport running from 0 to 800 has a height of 800, so a visible
                // item of size 900 makes the result true.
                val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
                layoutInfo.visibleItemsInfo.any { it.size > viewportHeight }
            }
            else -> state.isScrollInProgress
        }
    }
}
