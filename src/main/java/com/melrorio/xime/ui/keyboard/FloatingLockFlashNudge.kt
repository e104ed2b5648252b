/*
 * Plays the lock flash: it jumps the nudge's flash value to full, then fades it to zero over 650
 * ms after a 150 ms delay.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FloatingLockFlashNudge(private val nudge: FloatingLockNudge) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val flash = nudge.flash
    flash.snapTo(1f)
    flash.animateTo(
      0f,
      tween(650, delayMillis = 150),
    )
  }
}
