/*
 * Toggle callback for a category filter. When no drag is active, it updates the store so the
 * filter is hidden exactly when the toggle is switched off, that is, when p1 is false.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.ui.menubar.DragOrderState

internal class FilterToggleHandler(
    private val dragOrder: DragOrderState,
    private val store: ClipboardGroupStore,
    private val tab: ClipboardTab.Category,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (dragOrder.dragging == null) {
            store.update { state ->
                state.setHidden(
                    filter = tab.filter,
                    hidden = !p1,
                )
            }
        }
    }
}
