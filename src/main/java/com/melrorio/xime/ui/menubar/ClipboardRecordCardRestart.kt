/*
 * Calls ClipboardRecordCard again with every argument captured at construction, so the composer
 * can recompose that card by itself. The changed flags passed on come from updateChangedFlags(1),
 * not from the constructor's changed value.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight

class ClipboardRecordCardRestart(
  val card: ClipboardCard,
  val masked: Boolean,
  val selectable: Boolean,
  val pinned: Boolean,
  val selected: Boolean,
  val fixedHeight: Dp?,
  val maxLines: Int,
  val imageHeight: ClipboardImageHeight,
  val aspect: Float,
  val dense: Boolean,
  val onClick: Function0<*>,
  val onLongClick: Function0<*>,
  val modifier: Modifier,
  changed: Int,
) : Function2<Any?, Any?, Any> {
  override fun invoke(composerArg: Any?, changedArg: Any?): Any {
    val composer = composerArg as Composer
    // Passing 1 through updateChangedFlags sets the bit that makes the card's body run instead of
    // being skipped.
    val changed1 = updateChangedFlags(1)
    ClipboardRecordCard(card, masked, selectable, pinned, selected, fixedHeight, maxLines, imageHeight, aspect, dense, onClick, onLongClick, modifier, composer, changed1)
    return Unit
  }
}
