/*
 * Turns a still press on the floating footer into a lock toggle: it reports Holding after 120 ms,
 * then Done and calls the toggle once the full hold passes. The callbacks live in MutableState, so
 * each call reads the latest lambda.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal class FloatingFooterHoldGesture(
  private val lockedNow: MutableState<Boolean>,
  private val phase: MutableState<(FloatingLockHoldPhase) -> Unit>,
  private val toggle: MutableState<() -> Unit>,
) {
  suspend fun AwaitPointerEventScope.run() {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // Unlocking takes 500 ms and locking 1000 ms; for example, 1000 leaves 880 ms to wait after
    // the 120 ms pre-check.
    val total = if (lockedNow.value) 500L else 1000L
    if (!holdLasts(down, 120L)) return
    phase.value(FloatingLockHoldPhase.Holding)
    var done = false
    try {
      if (!holdLasts(down, total - 120L)) return
      done = true
      phase.value(FloatingLockHoldPhase.Done)
      toggle.value()
      // Swallow the rest of the gesture until every pointer is up.
      do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
      } while (event.changes.any { it.pressed })
    } finally {
      // Runs on an early return or a cancellation alike, so any broken hold resets the phase to
      // Idle.
      if (!done) phase.value(FloatingLockHoldPhase.Idle)
    }
  }
}
