/*
 * Plays one lock shake: it drives shake linearly from 0 to 1 over 360 ms, then snaps it back to 0
 * for the next run.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FloatingLockShakeNudge(private val nudge: FloatingLockNudge) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    nudge.shake.snapTo(0f)
    nudge.shake.animateTo(
      1f,
      tween(360, easing = LinearEasing),
    )
    nudge.shake.snapTo(0f)
  }
}
