/*
 * Wraps the footer indicator as a composable function object, forwarding its visibility, colour,
 * radius and optional nudge to FloatingFooterIndicator.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

private class FloatingFooterIndicatorContent(
  private val visible: Boolean,
  private val color: Color,
  private val radius: Dp,
  private val nudge: FloatingLockNudge?,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    FloatingFooterIndicator(visible, color, radius, nudge)
  }
}
