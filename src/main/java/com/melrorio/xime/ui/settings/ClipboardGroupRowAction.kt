/*
 * Row callback that copies the row's group into the given MutableState, but only when no drag
 * reorder is in progress.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.ui.menubar.DragOrderState

internal class ClipboardGroupRowAction(
    private val dragOrder: DragOrderState,
    private val tab: ClipboardTab.Group,
    private val naming: MutableState<ClipboardGroup?>,
    private val type: Int,
) : Function0<Unit> {
    override fun invoke() {
        val tab = this.tab
        val state = this.naming
        val state1 = this.dragOrder

        // A non-null dragging value means a reorder is under way, so a click landing on the row
        // then leaves the state untouched.
        if (state1.dragging == null) {
            state.value = tab.group
        }
    }
}
