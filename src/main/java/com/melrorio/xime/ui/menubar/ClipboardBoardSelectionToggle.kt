package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState

import com.melrorio.xime.clipboard.ClipboardBoardContent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selects all of [keys], or deselects them when every one is already selected. Then, if
 * [collapsible] is set, [expanded] is not and the content pins collapsible, scrolls the grid
 * in [scope].
 */
internal class ClipboardBoardSelectionToggle(
    private val keys: LinkedHashSet<String>,
    private val collapsible: Boolean,
    private val expanded: Boolean,
    private val content: ClipboardBoardContent,
    private val selectedState: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val gridState: LazyStaggeredGridState,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * With keys {a, b}: selected {a} becomes {a, b}; selected {a, b, c} becomes {c}. Empty keys
     * leave the selection unchanged.
     */
    override fun invoke() {
        val previous = selectedState.value
        selectedState.value =
            if (keys.isNotEmpty() && previous.containsAll(keys)) previous - keys else previous + keys
        // The scroll runs in a separate coroutine after the selection write, so the toggle returns
        // before scrolling finishes.
        if (collapsible && !expanded && content.pinsCollapsible) {
            scope.launch { scrollGridToStart(gridState) }
        }
    }
}
