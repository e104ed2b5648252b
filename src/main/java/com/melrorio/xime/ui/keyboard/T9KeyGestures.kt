package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

/**
 * While [active], a finger that leaves the key upwards by more than [fraction] of its height is a
 * drag to the candidates: [onDrag] once for that touch.
 */
fun Modifier.dragToCandidate(active: Boolean, onDrag: () -> Unit, fraction: Float): Modifier =
    if (!active) this else pointerInput(onDrag, fraction) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val threshold = size.height * fraction.coerceAtLeast(0f)
            while (true) {
                val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                if (change.position.y < -threshold) {
                    onDrag()
                    break
                }
            }
        }
    }

/**
 * While [enabled], a finger kept on the key holds shift ([glossHold]): [onHold] then, and
 * [onRelease] once it lifts (after the key has taken its tap).
 */
fun Modifier.t9NextShiftHold(enabled: Boolean, onHold: () -> Unit, onRelease: () -> Unit): Modifier =
    if (!enabled) this else pointerInput(onHold, onRelease) {
        awaitEachGesture { glossHold({}) { held -> if (held) onHold() else onRelease() } }
    }
