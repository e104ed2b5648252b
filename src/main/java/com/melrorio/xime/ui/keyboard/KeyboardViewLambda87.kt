/*
 * Wraps a () -> Unit so that it always runs first, followed by one view-model step. Kinds 0 and 2
 * collapse the candidate page, kind 1 closes the overlay, and any other kind opens the menu
 * overlay.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.viewmodel.KeyboardViewModel

class KeyboardViewLambda87(
    private val function: () -> Unit,
    private val model: KeyboardViewModel,
    private val kind: Int,
) : () -> Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        function.invoke()
        model.setCandidatePageExpanded(false)
      }

      1 -> {
        function.invoke()
        model.closeOverlay()
      }

      2 -> {
        function.invoke()
        model.setCandidatePageExpanded(false)
      }

      else -> {
        function.invoke()
        model.showOverlay(OverlayRoute.Menu)
      }
    }
  }
}
