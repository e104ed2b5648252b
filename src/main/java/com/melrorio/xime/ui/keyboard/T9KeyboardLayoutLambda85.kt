/*
 * Re-invokes NineKeyButton with all its captured arguments in their original order, letting the
 * composer restart a single key button. Of the three flag words, changed and flags pass through
 * updateChangedFlags, while flags2 is forwarded untouched.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

internal class T9KeyboardLayoutLambda85(
  private val label: String,
  private val subLabel: String?,
  private val onClick: () -> Unit,
  private val backgroundColor: Long,
  private val contentColor: Long,
  private val modifier: Modifier,
  private val onLongClick: () -> Unit?,
  private val content: (() -> Unit?, () -> Unit?) -> Unit?,
  private val enabled: Boolean,
  private val sizeA: Float,
  private val sizeB: Float,
  private val colorC: Long,
  private val swipes: T9KeySwipes?,
  private val painter: Painter?,
  private val sizeC: Float,
  private val onSwipeLeft: () -> Unit,
  private val onSwipeRight: () -> Unit,
  private val flagB: Boolean,
  private val character: Char?,
  private val changed: Int,
  private val flags: Int,
  private val flags2: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, unused: Int) {
    // Only the first flag word gets its lowest bit set, and the second is normalized without it.
    // The incoming Int is not used.
    val changedFlags = updateChangedFlags(changed or 1)
    val changedFlags1 = updateChangedFlags(flags)
    NineKeyButton(
      label, subLabel, onClick, backgroundColor, contentColor, modifier, onLongClick, content, enabled, sizeA,
      sizeB, colorC, swipes, painter, sizeC, onSwipeLeft, onSwipeRight, flagB, character, composer, changedFlags,
      changedFlags1, flags2
    )
  }
}
