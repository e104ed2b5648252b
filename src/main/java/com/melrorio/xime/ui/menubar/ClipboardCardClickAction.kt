/*
 * Handles a tap on a clipboard card. In selection mode it adds or removes the card's key from the
 * selected set. Otherwise it opens the card's item menu, using the grid, strip, anchor and menu
 * state that it carries.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageStrip

class ClipboardCardClickAction(
  val deselect: Boolean,
  val card: ClipboardCard,
  val menuFlag: Boolean,
  val isSelectionMode: MutableState<Boolean>,
  val selectedKeys: MutableState<Set<String>>,
  val cardCoordinates: Array<LayoutCoordinates?>,
  val positions: Map<String, Any>,
  val gridState: LazyStaggeredGridState,
  val strip: ClipboardImageStrip,
  val menuState: MutableState<Any?>,
  val anchorCoordinates: Array<LayoutCoordinates?>,
  val items: List<ClipboardCard>,
  val menuOpen: MutableState<Boolean>,
) : Function0<Any> {
  override fun invoke(): Any {
    val selected = readSelectionMode(isSelectionMode)
    if (selected) {
      // A new set is assigned rather than mutated, so the MutableState sees a change. Adding a key
      // already present, or removing a missing one, leaves the contents unchanged.
      selectedKeys.value = if (deselect) selectedKeys.value - card.key else selectedKeys.value + card.key
    } else {
      openItemMenu(cardCoordinates, positions, gridState, strip, menuState, anchorCoordinates, items, menuOpen, card, menuFlag)
    }
    return Unit
  }
}
