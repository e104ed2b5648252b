package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListState

// Indices of items that would fit the viewport but are cut off at its start.
internal class CandidateBarHiddenItemsCount(
    private val state: LazyListState,
    private val delta: Int,
) : () -> Set<Int> {
    override fun invoke(): Set<Int> {
        // Nothing is reported while a scroll is in progress.
        if (state.isScrollInProgress) return emptySet()
        val li = state.layoutInfo
        val vpW = li.viewportEndOffset - li.viewportStartOffset
        return li.visibleItemsInfo
            .filter {
                // Items wider than the viewport are excluded because they could never fit. Delta
                // is a tolerance: an item counts as cut only when it starts more than delta px
                // before the viewport start.
                it.size <= vpW &&
                        it.offset + delta < li.viewportStartOffset
            }
            .mapTo(HashSet()) { it.index }
    }
}

// Number of leading items fully inside the viewport while the list rests at its first item.
internal class CandidateBarFullyVisibleCount(
    private val state: LazyListState,
    private val delta: Int,
) : () -> Int {
    override fun invoke(): Int {
        val li = state.layoutInfo
        val items = li.visibleItemsInfo
        if (state.isScrollInProgress) return 0
        // Only counts while the first visible item is index 0; otherwise 0.
        if (items.firstOrNull()?.index != 0) return 0
        val firstCut = items.indexOfFirst {
            !(it.offset + delta >= li.viewportStartOffset &&
                    it.offset + it.size - delta <= li.viewportEndOffset)
        }
        // -1 means no item is cut, so every visible item counts.
        return if (firstCut < 0) items.size else firstCut
    }
}
