/*
 * Provides LazyListState extensions that jump the candidate list to item 0 without animation, one
 * only when it is off the start and one in every case.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListState

/**
 * 跳回第一项候选（与 [LazyListState.scrollToItem] 一致）。
 */
private class CandidatePageListScroll {
    /**
     * [androidx.compose.foundation.lazy.LazyListState.firstVisibleItemIndex] 为 0 不足以判定已回到起点：
     * 还须像素偏移为 0。
     */
    internal suspend fun LazyListState.scrollToTopIfScrolled() {
        // Index 0 with offset 0 skips the call entirely; index 0 with offset 12 still scrolls.
        val scrolled = firstVisibleItemIndex != 0 || firstVisibleItemScrollOffset != 0
        if (scrolled) {
            scrollToItem(0)
        }
    }

    /** 无条件回到第一项。 */
    internal suspend fun LazyListState.scrollToStartAnchor() {
        scrollToItem(0)
    }
}
