/*
 * Runs one press gesture, reporting Press, Release or Cancel to the interaction source. While a
 * long press can still fire, it waits for Main-pass events against a deadline, and running out of
 * time fires the long click. Once no pointer is pressed, a lift within the slop that was never
 * canceled runs the click. The callbacks are read from State, so the latest lambdas run.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange

internal suspend fun AwaitPointerEventScope.tolerantClickGesture(
    interactionSource: MutableInteractionSource,
    onLongClick: (() -> Unit)?,
    longPressTimeoutMillis: Long,
    slopPx: Float,
    currentOnLongClick: State<(() -> Unit)?>,
    currentOnClick: State<() -> Unit>,
) {
    // requireUnconsumed = false lets a press start even if another handler already consumed the
    // down.
    val down = awaitFirstDown(requireUnconsumed = false)
    val press = PressInteraction.Press(down.position)

    interactionSource.tryEmit(press)

    var accumulatedMovement = 0f
    var pointerWasCanceled = false
    var longPressDispatched = false
    // Time of the latest event, used to shrink the remaining long-press wait.
    var previousUptime = down.uptimeMillis

    while (true) {
        // Only wait with a deadline while a long press can still fire.
        val waitFor = if (!longPressDispatched && onLongClick != null) {
            (longPressTimeoutMillis - (previousUptime - down.uptimeMillis)).coerceAtLeast(0L)
        } else {
            null
        }

        // Example: a 500 ms timeout with the last event 300 ms after the down leaves a 200 ms
        // wait, and a negative remainder becomes 0.
        val event = if (waitFor != null) {
            withTimeoutOrNull(waitFor) { awaitMainPointerEvent() }
        } else {
            awaitMainPointerEvent()
        }

        // No event before the deadline: the pointer was held long enough for a long press.
        if (event == null) {
            currentOnLongClick.value?.invoke()
            longPressDispatched = true
            interactionSource.tryEmit(PressInteraction.Cancel(press))
            // Marking the pointer canceled makes the later lift emit Cancel instead of running the
            // click.
            pointerWasCanceled = true
            continue
        }

        previousUptime = event.changes.firstOrNull()?.uptimeMillis ?: previousUptime
        val pressed = event.changes.firstOrNull { change -> change.pressed }
        val released = event.changes.firstOrNull { change -> change.changedToUp() }
        val delta = (pressed ?: released)?.positionChange() ?: Offset.Zero
        // Distance is summed even when moves cancel out, so 3 px right then 3 px left counts as 6
        // px.
        accumulatedMovement += delta.getDistance()

        // With no pointer still pressed the gesture ends here; if no change went up either, Cancel
        // is emitted.
        if (pressed == null) {
            if (released != null && !pointerWasCanceled && accumulatedMovement <= slopPx) {
                currentOnClick.value.invoke()
                interactionSource.tryEmit(PressInteraction.Release(press))
            } else {
                interactionSource.tryEmit(PressInteraction.Cancel(press))
            }
            return
        }

        // Moving beyond the slop rules out a long press.
        if (!longPressDispatched && accumulatedMovement > slopPx) {
            // Setting this flag removes the deadline, so no long press can fire for the rest of
            // this gesture.
            longPressDispatched = true
        }
    }
}
