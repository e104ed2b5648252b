package com.melrorio.xime.ui.settings

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Animates the market hub pager to the given tab page
private fun CoroutineScope.scrollToMarketPage(pagerState: PagerState, page: Int) {
    // Returns before the animation ends; the animation stops if the scope is cancelled.
    launch { pagerState.animateScrollToPage(page) }
}
