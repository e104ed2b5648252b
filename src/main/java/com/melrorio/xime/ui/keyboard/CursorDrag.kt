package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** When the cursor last moved by a drag (uptime ms). */
internal var lastCursorAt = 0L

/** Whether a cursor drag is under way. */
internal var active = false

/** The direction a drag is held to, none at its start. */
internal var latched: Int? = null

/** How many characters a line of the field holds, 0 while unknown (then the fixed step applies). */
internal var charsPerLine = 0f

/** Asks the editor for its line length when a drag starts; none is set, so the fixed step applies. */
internal var requester: (() -> Unit)? = null

/** Pixels a cursor-step unit (the settings' cursor step) spans: one dp. */
@Composable
fun rememberCursorUnitPx(): Float = LocalDensity.current.density

/**
 * The drag distance of one cursor step: a drag from the middle ([halfWidthPx]) to the edge walks
 * [lines] lines of [charsPerLine] characters; while the line length is unknown, [fallbackStepPx].
 */
internal fun lineCursorStepPx(halfWidthPx: Float, lines: Float, charsPerLine: Float, fallbackStepPx: Float, cursorUnitPx: Float): Float =
    if (charsPerLine <= 0f || lines <= 0f) fallbackStepPx
    else (halfWidthPx / (lines * charsPerLine)).coerceAtLeast(cursorUnitPx)

/** Turns drag distance into whole cursor steps of [stepPx], keeping the remainder for the next move. */
internal class FlingCalculator(private var stepPx: Float) {
    private var remainder = 0f

    fun setStepPx(px: Float) {
        stepPx = px
    }

    /** The whole steps [deltaPx] adds to what was left over (truncated toward zero). */
    fun move(deltaPx: Float): Int {
        if (stepPx <= 0f) return 0
        remainder += deltaPx
        val steps = (remainder / stepPx).toInt()
        remainder -= steps * stepPx
        return steps
    }
}

/**
 * The space bar's cursor swipe (cursor gesture on space): a horizontal drag along the key moves
 * the cursor through [onCursorMove], a step per cursor-step distance.
 */
@Composable
internal fun Modifier.spaceCursorDrag(preferences: KeyboardInputPreferences, onCursorMove: ((Int) -> Unit)?): Modifier {
    if (onCursorMove == null || preferences.cursorGesture != CursorGestureMode.SPACE) return this
    // The gesture lives across recompositions and reads the latest callback.
    val move = remember { mutableStateOf(onCursorMove) }.apply { value = onCursorMove }
    val cursorUnitPx = rememberCursorUnitPx()
    val rootView = LocalView.current.rootView
    return pointerInput(preferences.cursorStepDp, preferences.cursorSwipeLines, cursorUnitPx) {
        awaitEachGesture { awaitCursorDrag(preferences.cursorStepDp * cursorUnitPx, rootView, preferences, cursorUnitPx, move) }
    }
}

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
