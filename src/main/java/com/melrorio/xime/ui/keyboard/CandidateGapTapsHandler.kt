/*
 * Detects two kinds of pointer gesture for the candidate area. awaitTapOnDropTarget follows one
 * pointer from down to up and gives up if it is consumed, lost, moves past touch slop or is held
 * for the long-press timeout. A tap that gets through is mapped with dragSpace against the
 * coordinates in slot 0 and sent to the nearest drop target within a tolerance box.
 * awaitLongPressDrag waits for a long press, reports it, forwards each drag delta, then reports
 * end or cancel.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException

// Sends a short tap that lands close to a registered drop target to that target's action.
internal suspend fun AwaitPointerEventScope.awaitTapOnDropTarget(
    coordinatess: Array<LayoutCoordinates?>,
    dragSpace: KeyDragSpace,
) {
    // The down is accepted even when consumed so the next check can drop it.
    val down = awaitFirstDown(requireUnconsumed = false)
    if (down.isConsumed) return

    var up: PointerInputChange? = null
    while (up == null) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == down.id } ?: return
        if (change.isConsumed) return
        // Distance is measured from the down position, so slow drift adds up.
        val movedTooMuch = (change.position - down.position).getDistance() > viewConfiguration.touchSlop
        if (movedTooMuch) return
        if (!change.pressed) {
            up = change
        }
    }

    // A press that lasts this long is not treated as a tap.
    if (up.uptimeMillis - down.uptimeMillis >= viewConfiguration.longPressTimeoutMillis) {
        return
    }

    // Without an attached root the point cannot be mapped, so nothing is selected.
    val root = coordinatess[0]?.takeIf { it.isAttached } ?: return
    val point = dragSpace.point(root, down.position)
    val bounds = CandidateDropTargets.shared
    val maxDistanceX = 12.dp.toPx()
    val maxDistanceY = 24.dp.toPx()
    val selectedAction = bounds.targets.values
        .mapNotNull { (bounds, onDrop) ->
            val dx = maxOf(bounds.left - point.x, 0f, point.x - bounds.right)
            val dy = maxOf(bounds.top - point.y, 0f, point.y - bounds.bottom)
            if (dx <= maxDistanceX && dy <= maxDistanceY) Triple(dx, dy, onDrop) else null
        }
        .minWithOrNull(compareBy<Triple<Float, Float, () -> Unit>> { it.first }.thenBy { it.second })
        ?.third

    // The up is consumed only when an action runs, so unmatched taps reach other handlers.
    if (selectedAction != null) {
        up.consume()
        selectedAction()
    }
}

internal suspend fun AwaitPointerEventScope.awaitLongPressDrag(
    onLongPress: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    onCancel: () -> Unit,
    onDrag: (PointerInputChange, Offset) -> Unit,
) {
    try {
        val down = awaitFirstDown(requireUnconsumed = false)
        // This is null if the pointer lifts or is cancelled first; then no callback runs.
        val longPress = awaitLongPressOrCancellation(down.id)
        if (longPress != null) {
            onLongPress(longPress.position)
            val completed = drag(longPress.id) { change ->
                onDrag(change, change.positionChange())
            }
            if (completed) {
                // The release is consumed so other handlers do not also read it as a tap.
                currentEvent.changes
                    .filter { it.changedToUp() }
                    .forEach { it.consume() }
                onDragEnd()
            } else {
                onCancel()
            }
        }
    } catch (e: CancellationException) {
        // Cancelling the coroutine still reports onCancel before the cancellation is rethrown.
        onCancel()
        throw e
    }
}
