/*
 * Wraps Compose's drag detector in a modifier that forwards drag start, drag, end and cancel to
 * callbacks read through State holders. The pointer input block restarts only when geometryLocked
 * changes, and while the geometry is locked it installs no detector at all.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Forwards drag gestures on the drag bar to the current callbacks unless the geometry is locked.
 **/
internal fun Modifier.floatingKeyboardDragBarDrag(
    geometryLocked: Boolean,
    currentOnDragStart: State<(Offset) -> Unit>,
    currentOnDragEnd: State<() -> Unit>,
    currentOnDragCancel: State<() -> Unit>,
    currentOnDrag: State<(PointerInputChange, Offset) -> Unit>,
): Modifier = pointerInput(geometryLocked) {
    // While locked, the block ends at once, so drags on the bar trigger none of these callbacks.
    if (!geometryLocked) {
        // Each lambda reads .value when its event arrives, so a callback replaced after
        // composition is used without restarting the gesture.
        detectDragGestures(
            onDragStart = { offset -> currentOnDragStart.value(offset) },
            onDragEnd = { currentOnDragEnd.value() },
            onDragCancel = { currentOnDragCancel.value() },
            onDrag = { change, dragAmount -> currentOnDrag.value(change, dragAmount) },
        )
    }
}
