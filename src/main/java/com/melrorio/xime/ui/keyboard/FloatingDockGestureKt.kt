/*
 * Ramps holdState from 0 to 1 over 400 ms of frames, stopping once the gesture disarms or its
 * epoch moves past the one passed in.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.withFrameMillis

suspend fun FloatingDockGesture.trackDockHold(epoch: Int) {
  if (!armed) return
  val start = withFrameMillis { it }
  while (true) {
    val now = withFrameMillis { it }
    val elapsed = now - start
    if (armed && epochState.intValue == epoch) {
      holdState.floatValue = (elapsed.toFloat() / 400f).coerceIn(0f, 1f)
    }
    if (elapsed >= 400L || !armed || epochState.intValue != epoch) break
  }
}
