package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

internal class ClipboardBoardViewLambda26(
    private val `$gridState`: LazyStaggeredGridState,
    private val `$mode`: Int,
) : Function0<Boolean> {
    // Mode 0: whether the last visible item is within 30 items of the end.
    // Otherwise: whether the grid is scrolled to the top.
    override fun invoke(): Boolean = when (`$mode`) {
        0 -> {
            val layoutInfo = `$gridState`.layoutInfo
            if (layoutInfo.totalItemsCount > 0) {
                val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                // With 100 items, this is true once index 70 is visible. With 29 or fewer items it
                // is always true, even when nothing is visible.
                lastVisibleIndex >= layoutInfo.totalItemsCount - 30
            } else {
                false
            }
        }

        else -> {
            !`$gridState`.canScrollBackward
        }
    }
}
