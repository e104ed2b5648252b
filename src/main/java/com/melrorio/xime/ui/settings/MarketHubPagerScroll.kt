/*
 * Runs as a plain `() -> Unit` callback that animates `state` to a page picked by `kind`. Kind 0
 * goes to page 0, kind 1 to page 2, and any other kind to page 3.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarketHubPagerScroll(
    val kind: Int,
    val state: PagerState,
    val scope: CoroutineScope,
) : () -> Unit {

    override fun invoke() {
        // 切换到对应的页
        when (kind) {
            // `launch` returns at once. The animation runs in `scope` and stops if that scope is
            // cancelled.
            0 -> scope.launch { state.animateScrollToPage(0) }
            1 -> scope.launch { state.animateScrollToPage(2) }
            else -> scope.launch { state.animateScrollToPage(3) }
        }
    }
}
