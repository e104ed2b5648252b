/*
 * Sets accessibility semantics for a clipboard card. The focused flag is always written, while
 * selection is written only when hasSelected is true, so cards without selection carry no selected
 * state.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

class ClipboardCardSemantics(val focused: Boolean, val hasSelected: Boolean, val selected: Boolean) : Function1<Any?, Any> {
  override fun invoke(receiver: Any?): Any {
    val semanticsPropertyReceiver = receiver as SemanticsPropertyReceiver
    semanticsPropertyReceiver.set(SemanticsProperties.Focused, focused)
    if (hasSelected) {
      semanticsPropertyReceiver.selected = this.selected
    }
    return Unit
  }
}
