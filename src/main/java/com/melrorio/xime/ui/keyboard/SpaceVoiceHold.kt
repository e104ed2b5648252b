package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * The space bar's dictation hold ([holding]: a hold started one, not locked on): the finger slid
 * into a lock target beside the keys and let go there locks it on ([onLock]: it keeps listening
 * until the bar is tapped, which ends it through [onEnd]); slid up into the cancel area (where
 * [cancelShown]) and let go, it is given up ([onCancel]). What [state] shows follows the finger.
 * The decision is taken before the key sees the finger lift.
 */
@Composable
internal fun Modifier.spaceVoiceHold(
    state: SpaceVoiceLockState?,
    holding: Boolean,
    locked: Boolean,
    cancelShown: Boolean,
    onLock: (() -> Unit)?,
    onCancel: (() -> Unit)?,
    onEnd: (() -> Unit)?,
): Modifier {
    if (state == null) return this
    val isHolding by rememberUpdatedState(holding)
    val isLocked by rememberUpdatedState(locked)
    val lock by rememberUpdatedState(onLock)
    val cancel by rememberUpdatedState(onCancel)
    val end by rememberUpdatedState(onEnd)
    if (!locked) state.locked = false
    return onGloballyPositioned { state.space = it.boundsInWindow() }.pointerInput(state, cancelShown) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // Locked on, a tap on the bar ends the dictation (the key takes no tap then).
            if (isLocked) {
                down.consume()
                end?.invoke()
                return@awaitEachGesture
            }
            val origin = state.space.topLeft
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val finger = origin + change.position
                if (!change.pressed) {
                    val side = state.zoneSide(finger)
                    if (state.holding && state.armed && side != 0) {
                        state.locked = true
                        state.lockedSide = side
                        lock?.invoke()
                    } else if (state.holding && state.cancelShown && state.cancelArmed) {
                        cancel?.invoke()
                    }
                    break
                }
                if (!isHolding) continue
                state.holding = true
                state.cancelShown = cancelShown
                state.finger = finger
                val side = state.zoneSide(finger)
                state.side = side
                state.armed = spaceVoiceLockArmed(state.armed, state.holding, side != 0)
                // Up past a key's height arms the cancel; a lock target the finger is in wins.
                state.cancelArmed = side == 0 &&
                    spaceVoiceCancelArmed(change.position.y, state.space.height, state.locked, state.cancelArmed)
            }
            state.holding = false
            state.armed = false
            state.cancelArmed = false
            state.finger = Offset.Unspecified
        }
    }
}
