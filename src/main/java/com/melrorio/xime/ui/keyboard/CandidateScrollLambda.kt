package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// kind 0 scrolls one page back, any other kind one page forward.
class CandidateScrollLambda(private val onScroll: (() -> Unit)?, private val scope: CoroutineScope, private val pageState: MutableIntState, private val listState: LazyListState, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // onScroll runs before the page moves, whichever direction kind selects.
        onScroll?.invoke()
        when (kind) {
            // The last argument is the page step: -1 goes back one page, 1 goes forward one.
            0 -> scrollPage(scope, pageState, listState, -1)
            else -> scrollPage(scope, pageState, listState, 1)
        }
    }
}

// Moves the page counter by step and scrolls the list by as many items as it shows.
internal fun scrollPage(scope: CoroutineScope, pageState: MutableIntState, listState: LazyListState, step: Int) {
    scope.launch {
        val shown = listState.layoutInfo.visibleItemsInfo.size.coerceAtLeast(1)
        pageState.intValue = (pageState.intValue + step).coerceAtLeast(0)
        listState.animateScrollToItem((listState.firstVisibleItemIndex + step * shown).coerceAtLeast(0))
    }
}
