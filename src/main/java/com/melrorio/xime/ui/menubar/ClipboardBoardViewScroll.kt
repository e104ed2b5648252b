package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

/** Scrolls [gridState] back to its first item. */
internal suspend fun scrollGridToStart(gridState: LazyStaggeredGridState) {
    // Jumps to index 0 without animation and suspends until the jump is applied.
    gridState.scrollToItem(0)
}
