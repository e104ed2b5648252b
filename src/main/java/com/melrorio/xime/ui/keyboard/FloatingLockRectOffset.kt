/*
 * Gives the resize rect's top-left corner as a whole-pixel offset, rounding each coordinate to the
 * nearest int and ignoring density.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

private class FloatingLockRectOffset(private val rect: ResizeRect) : (Density) -> IntOffset {
  override fun invoke(density: Density): IntOffset =
    IntOffset(rect.left.roundToInt(), rect.top.roundToInt())
}
