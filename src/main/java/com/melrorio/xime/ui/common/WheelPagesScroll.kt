package com.melrorio.xime.ui.common

import androidx.compose.foundation.pager.PagerState

/** Paged wheel scroll: animates the pager to the target page. */
internal suspend fun scrollWheelPage(state: PagerState, target: Int) {
    // Suspends until the page animation finishes or the calling coroutine is cancelled.
    state.animateScrollToPage(target)
}
