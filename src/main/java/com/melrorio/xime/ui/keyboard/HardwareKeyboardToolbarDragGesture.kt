package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleHardwareToolbarGesture(
    languageMenuActive: MutableState<Boolean>,
    touchSlop: Float,
    currentLocked: MutableState<Boolean>,
    currentResting: MutableState<HardwareToolbarOffset>,
    gestureOrigin: MutableState<HardwareToolbarOffset?>,
    currentGeometry: MutableState<HardwareToolbarGeometry>,
    dragging: MutableState<HardwareToolbarOffset?>,
    currentPositionCallback: MutableState<(HardwareToolbarPosition) -> Unit>,
    currentPosition: MutableState<HardwareToolbarPosition>,
    currentDock: MutableState<Boolean>,
) {
    // Watching the Initial pass with consumed downs allowed lets a drag start even on top of a
    // child button.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // The lock is read only at press time, so locking mid-gesture does not stop a drag already
    // under way.
    if (currentLocked.value) return
    val origin = currentResting.value
    gestureOrigin.value = origin
    var moved = false
    var delta = Offset.Zero
    try {
        while (true) {
            val change = awaitPointerEvent(PointerEventPass.Initial).changes
                .firstOrNull { it.id == down.id } ?: break
            // The offset is the resting point plus the pointer's travel. For example, origin
            // (100, 40) plus delta (30, -10) gives (130, 30) before constrain.
            // Summed move by move: the toolbar follows the finger, so positions in its own
            // coordinates stay put while it moves.
            delta += change.positionChange()
            // Dragging starts once the pointer passes the touch slop, unless the language menu owns the gesture.
            if (!languageMenuActive.value && !change.isConsumed) {
                // Once moving, tracking continues even if the pointer returns inside the slop.
                if (moved || delta.getDistance() > touchSlop) {
                    dragging.value = currentGeometry.value.constrain(origin.x + delta.x, origin.y + delta.y)
                    change.consume()
                    moved = true
                }
            }
            if (!change.pressed) {
                // A plain tap never reports a position. Only a real drag does.
                if (moved) {
                    currentPositionCallback.value.invoke(
                        currentGeometry.value.positionAt(
                            origin.x + delta.x,
                            origin.y + delta.y,
                            currentPosition.value,
                            currentDock.value,
                        )
                    )
                }
                break
            }
        }
    } finally {
        // This reset runs even on cancellation, so no leftover drag offset survives the
        // gesture.
        dragging.value = null
        gestureOrigin.value = null
    }
}
