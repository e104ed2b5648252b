/*
 * Re-invokes ResetKey with its captured click handlers, colors, modifier, enabled flag and sizes,
 * letting the composer restart just that key. The changed flags get their lowest bit set and pass
 * through updateChangedFlags, and the incoming Int is ignored.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class T9KeyboardLayoutLambda89(
  private val onClick: () -> Unit,
  private val onLongClick: () -> Unit,
  private val backgroundColor: Long,
  private val contentColor: Long,
  private val modifier: Modifier,
  private val enabled: Boolean,
  private val sizeA: Float,
  private val sizeB: Float,
  private val flag: Boolean,
  private val changed: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, unused: Int) {
    val changed = updateChangedFlags(this.changed or 1)
    ResetKey(
      onClick, onLongClick, backgroundColor, contentColor, modifier, enabled, sizeA, sizeB, flag, composer, changed
    )
  }
}
