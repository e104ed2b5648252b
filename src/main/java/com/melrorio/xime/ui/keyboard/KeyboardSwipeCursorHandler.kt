/*
 * Turns a clearly horizontal drag into cursor moves. Each gesture resets the shared suppress flag
 * and starts inactive. Once horizontal travel passes 60 dp, the gesture consumes all pointer
 * changes and feeds each event's x delta to a FlingCalculator. Each nonzero step count goes to the
 * current cursor-move callback. The gesture ends on lift, when the pointer disappears, when the
 * flag is set elsewhere, or when another handler consumed the change.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

internal class KeyboardSwipeCursorHandler(
    private val inputPreferences: KeyboardInputPreferences,
    private val cursorUnitPx: Float,
    private val suppressCursorMove: MutableState<Boolean>,
    private val cursorRootView: View,
    private val currentOnCursorMove: MutableState<((Int) -> Unit)?>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        val stepDp = inputPreferences.cursorStepDp
        val thresholdPx = stepDp * cursorUnitPx
        // The configured step is passed as the fallback step size, and this fixed 60 dp distance
        // is the activation threshold; e.g. cursorStepDp 10 with cursorUnitPx 3 gives a 30 px
        // fallback step.
        val cancelThresholdPx = 60.dp.toPx()
        awaitEachGesture { handleCursorSwipe(thresholdPx, cancelThresholdPx) }
    }

    private suspend fun AwaitPointerEventScope.handleCursorSwipe(fallbackStepPx: Float, activationThresholdPx: Float) {
        suppressCursorMove.value = false
        val down = awaitFirstDown(requireUnconsumed = false)
        val flingCalculator = FlingCalculator(fallbackStepPx)
        var swipeActive = false
        var lastX = down.position.x
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            // The gesture ends if the original pointer is missing from the event.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            val dx = change.position.x - down.position.x
            val dy = change.position.y - down.position.y

            // After an active swipe, the release is consumed and its time is stored in
            // lastCursorAt.
            if (!change.pressed) {
                if (swipeActive) {
                    event.changes.forEach { it.consume() }
                    lastCursorAt = change.uptimeMillis
                }
                break
            }

            // Stops tracking when suppressCursorMove is set or another handler consumed the change
            // first.
            if (suppressCursorMove.value || change.isConsumed) break

            // Only clearly horizontal drags move the cursor
            if (abs(dx) > abs(dy) * 4f) {
                // Example at density 1: dx 70 and dy 10 pass the 4x test (70 > 40), and 70 exceeds
                // the 60 px threshold, so the swipe activates.
                if (!swipeActive && abs(dx) > activationThresholdPx) {
                    swipeActive = true
                    lastX = change.position.x
                    // lastX restarts here so the activation distance itself is not turned into
                    // cursor steps.
                    charsPerLine = 0f
                    requester?.invoke()
                }
                if (swipeActive) {
                    event.changes.forEach { it.consume() }
                    // The step is recomputed on every event from half the root view width, the
                    // configured line count, charsPerLine and the fallback step.
                    flingCalculator.setStepPx(
                        lineCursorStepPx(
                            cursorRootView.width / 2f,
                            inputPreferences.cursorSwipeLines,
                            charsPerLine,
                            fallbackStepPx,
                            cursorUnitPx
                        )
                    )
                    // Only the delta since the previous event is passed, so each stretch of
                    // movement is counted once.
                    val dxSwipe = flingCalculator.move(change.position.x - lastX)
                    lastX = change.position.x
                    if (dxSwipe != 0) {
                        currentOnCursorMove.value?.invoke(dxSwipe)
                    }
                }
            }
        }
    }
}
