package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.animation.FlingCalculator
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Horizontal swipe-drag cursor movement. The gesture is left alone when it was already
 * consumed or when its vertical movement passes touch slop and dominates the horizontal one.
 * Once the horizontal movement clears touch slop, the drag takes over and every further
 * movement is converted into cursor steps passed to [currentMove].
 */
internal suspend fun AwaitPointerEventScope.awaitCursorDrag(
    fallbackStepPx: Float,
    rootView: View,
    prefs: KeyboardInputPreferences,
    cursorUnitPx: Float,
    currentMove: MutableState<(Int) -> Unit>,
) {
    // requireUnconsumed = false lets tracking begin even if the down was already consumed.
    // Consumed moves are checked below, before the drag takes over.
    val down = awaitFirstDown(requireUnconsumed = false)
    val touchSlop = viewConfiguration.touchSlop
    val fling = FlingCalculator(fallbackStepPx)
    var lastX = down.position.x
    var consuming = false
    try {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            // The loop ends as soon as the original pointer is missing from an event.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                // Release: record the time of the last cursor movement if this drag moved it.
                if (consuming) {
                    change.consume()
                    lastCursorAt = change.uptimeMillis
                }
                break
            }
            val dx = change.position.x - down.position.x
            val dy = change.position.y - down.position.y
            if (!consuming) {
                // Give the gesture up when it was already consumed or is mostly vertical; take it
                // over only once the horizontal movement has cleared touch slop.
                if (change.isConsumed) break
                // Vertical wins only past slop. With slop 8, dy 10 and dx 6 gives up, while dy 10
                // and dx 12 takes over.
                if (kotlin.math.abs(dy) > touchSlop && kotlin.math.abs(dy) > kotlin.math.abs(dx)) break
                if (kotlin.math.abs(dx) <= touchSlop) continue
                // Resetting lastX here keeps the slop distance itself from turning into cursor
                // steps.
                lastX = change.position.x
                consuming = true
                // Start of a cursor drag: reset the line-based step state and request a refresh.
                active = true
                latched = null
                charsPerLine = 0f
                requester?.invoke()
            }
            change.consume()
            // Convert the horizontal movement since the last frame into cursor steps.
            val step = lineCursorStepPx(
                rootView.width / 2f,
                prefs.cursorSwipeLines,
                charsPerLine,
                fallbackStepPx,
                cursorUnitPx,
            )
            fling.setStepPx(step)
            // The delta is per frame, not from the down, so each movement is counted once.
            val deltaPx = (change.position.x - lastX)
            val steps = fling.move(deltaPx)
            lastX = change.position.x
            if (steps != 0) {
                currentMove.value(steps)
                lastCursorAt = change.uptimeMillis
            }
        }
    } finally {
        // finally also runs on coroutine cancellation, so a drag that took over never leaves
        // active set.
        if (consuming) {
            // Drag ended (release or cancellation): clear the drag state.
            active = false
            latched = null
        }
    }
}
