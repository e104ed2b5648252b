/*
 * Turns a drag into a move of the floating keyboard. Each drag delta is consumed and forwarded to
 * moveKeyboardBy, while start, end and cancel update shared Compose state. On start it records a
 * pivot from dragRect, the preview rect and the current rotation. On end or cancel it clears the
 * pivot and morph target, seals the dock gesture's zone and reports the final rect through the
 * position callback. Callbacks are read from MutableState when each event fires, so the ones
 * stored at that moment are used.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Every callback sits in a MutableState and is called with ?.invoke, so a null callback skips that
 * step instead of failing.
 */
private class KeyboardFloatingMoveGesture(
    private val dragRect: MutableState<ResizeRect?>,
    private val currentPreviewRect: MutableState<ResizeRect?>,
    private val rotationState: MutableFloatState,
    private val gesturePivot: MutableState<PointF?>,
    private val dockGesture: FloatingDockGesture,
    private val morphTarget: MutableState<PointF?>,
    private val currentPreviewState: MutableState<KeyboardResizePreviewState?>,
    private val currentOnPositionDragEnd: MutableState<((Float, Float, Float, Float) -> Unit)?>,
    private val moveKeyboardBy: MutableState<((Float, Float) -> Unit)?>,
    private val undockProgress: MutableFloatState,
    private val floatingMode: MutableState<Boolean>,
    private val opacity: MutableFloatState,
    private val currentOnPreviewOpacity: MutableState<((Float) -> Unit)?>,
    private val currentOnFloatingModeChange: MutableState<((Boolean) -> Unit)?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // onDragStart needs dragRect to be set: requireNotNull throws if it is still null when a
        // drag begins.
        detectDragGestures(
            onDragStart = { start ->
                gesturePivot.value = moveDragPivotFromStart(
                    rect = requireNotNull(dragRect.value),
                    previewRect = currentPreviewRect.value,
                    rotationDegrees = rotationState.floatValue,
                    startDrag = start,
                )
            },
            onDragEnd = {
                gesturePivot.value = null
                morphTarget.value = null
                val zone = dockGesture.zone
                val rect = dragRect.value
                if (rect != null) {
                    // In a non-interactive zone the dragged rect is kept as it is, the drop is
                    // sealed without a target, and the rect's left, top, width and height go to
                    // the position callback.
                    if (!zone.isInteractive) {
                        dockGesture.sealDrop(zone)
                        currentOnPositionDragEnd.value?.invoke(rect.left, rect.top, rect.width, rect.height)
                    } else {
                        // Land in the new mode's interactive frame, adjusted for the
                        // previous mode's undock inset.
                        val target = interactiveFrame(
                            rect,
                            zone,
                            undockProgress.floatValue,
                            floatingMode.value,
                        )
                        // The adjusted frame replaces dragRect before the seal and the callbacks
                        // run, so the preview state and the reported position both describe the
                        // landed frame rather than the raw drag rect.
                        dragRect.value = target
                        dockGesture.sealDrop(zone, target)
                        currentPreviewState.value = target.toPreviewState(morphTarget = null)
                        currentOnPositionDragEnd.value?.invoke(target.left, target.top, target.width, target.height)
                        // Opacity and then the zone's floating flag are reported after the
                        // position, so the mode change is the last thing listeners hear.
                        currentOnPreviewOpacity.value?.invoke(opacity.floatValue)
                        currentOnFloatingModeChange.value?.invoke(zone.isFloating)
                    }
                }
            },
            onDragCancel = {
                gesturePivot.value = null
                morphTarget.value = null
                dockGesture.sealDrop(dockGesture.zone)
                dragRect.value?.let { rect ->
                    currentPreviewState.value = rect.toPreviewState(morphTarget = null)
                    // A cancelled drag keeps the rect where the last delta left it and reports
                    // that as the final position. No interactive-frame adjustment is made.
                    currentOnPositionDragEnd.value?.invoke(rect.left, rect.top, rect.width, rect.height)
                }
            },
            onDrag = { change, dragAmount ->
                change.consume()
                moveKeyboardBy.value?.invoke(dragAmount.x, dragAmount.y)
            },
        )
    }
}
