/*
 * Ends the drag of row s when run, and does nothing if another row is being dragged; classId 0
 * saves the new order only if it differs from original, and any other classId restores original.
 */
package com.melrorio.xime.ui.menubar

class DragOrderAction(private val state: DragOrderState, private val s: String, private val classId: Int) : () -> Unit {
  override fun invoke() {
    when (classId) {
      0 -> {
        if (state.dragging != s) return
        state.dragging = null
        if (state.order != state.original) {
          state.save(state.order)
        }
        return
      }
      else -> {
        if (state.dragging != s) return
        state.dragging = null
        state.order = state.original
        return
      }
    }
  }
}
