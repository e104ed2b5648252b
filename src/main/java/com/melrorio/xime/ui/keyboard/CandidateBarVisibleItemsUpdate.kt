/*
 * Passes the callbacks the leading candidates and associations counted as visible, with the count
 * either fixed or remembered across calls.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListState

internal class CandidateBarVisibleItemsUpdate(
    private val state: LazyListState,
    private val items: List<String>,
    private val autoCount: Boolean,
    private val initialCount: Int,
    private val rememberedCounts: IntArray,
    private val callbacks: CandidateBarCallbacks,
    private val candidates: List<String>,
) : () -> Unit {
    override fun invoke() {
        val layoutInfo = state.layoutInfo
        // With items present but a zero-width viewport or nothing laid out yet, the call returns
        // early and no callback fires.
        if (items.isNotEmpty() &&
            (layoutInfo.viewportEndOffset <= layoutInfo.viewportStartOffset ||
                    layoutInfo.visibleItemsInfo.isEmpty())
        ) {
            return
        }

        // rememberedCounts[0] is shared state where a negative value means unset; resting at the
        // top stores initialCount there, while scrolling or resting elsewhere reuses the stored
        // value.
        val visibleCount = if (autoCount) {
            if (state.isScrollInProgress) {
                if (rememberedCounts[0] < 0) initialCount else rememberedCounts[0]
            } else if (
                state.firstVisibleItemIndex == 0 &&
                state.firstVisibleItemScrollOffset == 0
            ) {
                initialCount.also {
                    rememberedCounts[0] = it
                }
            } else {
                rememberedCounts[0].takeIf { it >= 0 } ?: initialCount
            }
        } else {
            initialCount
        }

        callbacks.onVisibleCandidatesChanged?.invoke(candidates.take(visibleCount))
        // Items past candidates.size count as associations: with 3 candidates, 6 items and a count
        // of 5, this reports items 3 and 4.
        callbacks.onVisibleAssociationsChanged?.invoke(
            if (visibleCount > candidates.size)
                items.subList(
                    fromIndex = candidates.size,
                    toIndex = minOf(visibleCount, items.size),
                )
            else emptyList()
        )
    }
}
