/*
 * Applies each drag event of a keyboard move or resize gesture and, once the pull is far enough,
 * hands the gesture over to a floating, finger-following keyboard. Each event is consumed first.
 * If a fixed move gesture is present, it moves the rect and publishes the result. While a preview
 * rect exists, the drag is summed and turned into a pull progress. When that progress first
 * reaches 1, a step callback fires and, if an undock follower exists, the handoff sets
 * gestureActive. After that, later events do nothing beyond being consumed. All shared state lives
 * in the caller's Ref holders and Compose states, so this handler keeps no state of its own.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.keyboard.FixedKeyboardMoveGesture
import com.melrorio.xime.ui.keyboard.FloatingDockGesture
import com.melrorio.xime.ui.keyboard.KeyboardUndockFollow
import com.melrorio.xime.ui.keyboard.ResizeRect
import com.melrorio.xime.ui.keyboard.endMorph
import com.melrorio.xime.ui.keyboard.modeSwitchPullProgress
import com.melrorio.xime.ui.keyboard.switchFloating
import kotlin.jvm.internal.Ref

class KeyboardResizeDragHandler(
    private val gestureActive: Ref.BooleanRef,
    private val moveGestureRef: Ref.ObjectRef<FixedKeyboardMoveGesture?>,
    private val accumulatedDrag: Ref.LongRef,
    private val scope: PointerInputScope,
    private val wasSnapped: Ref.BooleanRef,
    private val onRectChanged: (ResizeRect) -> Unit,
    private val onGestureStep: MutableState<() -> Unit>,
    private val resizeRectState: MutableState<ResizeRect?>,
    private val previewState: MutableState<ResizeRect?>,
    private val progress: ParcelableSnapshotMutableFloatState,
    private val coordinatesState: MutableState<LayoutCoordinates?>,
    private val undockFollow: KeyboardUndockFollow?,
    private val dockGesture: FloatingDockGesture,
    private val floatingState: MutableState<KeyboardFloatingState>,
    private val floatingProgress: ParcelableSnapshotMutableFloatState,
    private val floatingX: MutableState<Dp>,
    private val floatingY: MutableState<Dp>,
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset
    ) {
        // The change is consumed before the early return, so it is marked consumed even after the
        // handoff.
        change.consume()
        if (gestureActive.element) return
        moveGestureRef.element?.let { moveGesture ->
            val nextRect = moveGesture.move(dragAmount.x)
            // This fires the step callback only on the event that enters the snapped state;
            // wasSnapped holds the previous event's value, so staying snapped does not fire it
            // again.
            if (moveGesture.snapped && !wasSnapped.element) onGestureStep.value()
            wasSnapped.element = moveGesture.snapped
            resizeRectState.value = nextRect
            onRectChanged(nextRect)
        }
        if (previewState.value != null) {
            // The running total is kept as Offset's packed Long so it fits in a LongRef; drags of
            // (0, -10) then (0, -5) add up to (0, -15).
            accumulatedDrag.element = (Offset(accumulatedDrag.element) +
                    dragAmount).packedValue
            val previousProgress = progress.floatValue
            // Y is negated so an upward pull counts as positive, and both axes are converted from
            // px to dp; at density 2, an accumulated y of -60 px passes 30.
            progress.floatValue = modeSwitchPullProgress(
                -Offset(accumulatedDrag.element).y / with(scope) { 1.0f.dp.toPx() },
                Offset(accumulatedDrag.element).x / with(scope) { 1.0f.dp.toPx() })
            // This triggers only on the crossing event: the previous progress must be below 1 and
            // the new one at least 1.
            if (progress.floatValue >= 1f && previousProgress < 1f) {
                onGestureStep.value()
                // Without attached coordinates, localToWindow is not called and gestureActive
                // keeps its old value.
                coordinatesState.value?.takeIf { it.isAttached }?.let { coordinates ->
                    val pointerId = change.id
                    val finger = coordinates.localToWindow(change.position)
                    // With no undock follower the flag stays false, so the following drags keep
                    // updating the rect and progress.
                    gestureActive.element = if (undockFollow == null) {
                        false
                    } else {
                        // The morph is ended first, and the follower gets the pointer id and
                        // window-space finger before switchFloating runs with undockFollow = true.
                        dockGesture.endMorph(
                            resizeRect = previewState,
                            resizeProgress = progress
                        )
                        undockFollow.pointerId = pointerId
                        undockFollow.finger = finger
                        floatingState.switchFloating(
                            floatHeightPx = floatingProgress,
                            offsetX = floatingX,
                            offsetY = floatingY,
                            undockFollow = true
                        )
                        true
                    }
                }
            }
        }
    }

}
