/*
 * Turns the pointer stream of a repeating key into its actions: a tap, a held repeat or long
 * press, vertical and leftward swipes with a flick preview, a long-press menu and a horizontal
 * delete drag. repeatingKeyHandler picks the pixel distances and opens a coroutine scope.
 * detectRepeatingKeyGestures then reads one gesture at a time, while launched repeat or long-press
 * jobs run beside its event loop and share its local flags settled, repeated and cancelled.
 * KeyPressOrder links overlapping presses, so a newer press can settle this one and fire its
 * pending tap early. The finally block ends the press, rolls back an unreleased delete drag, stops
 * the jobs and clears the preview.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.RepeatInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * dragCancel is the horizontal distance past which a delete-key press stops counting as a tap,
 * dragStart is where a delete drag begins with its first step, and dragStep is the width of each
 * later step; the repeat and long-press jobs are launched in scope so their delays never block the
 * wait for pointer events.
 */
private suspend fun PointerInputScope.detectRepeatingKeyGestures(
    currentActions: () -> RepeatingKeyActions,
    dragCancel: Float,
    dragStart: Float,
    backtrackSlop: Float,
    scope: CoroutineScope,
    dragStep: Float,
) {
    awaitEachGesture {
        // Flick preview for a vertical swipe, anchored on the side the swipe points to.
        fun flickFrom(
            dx: Float,
            dy: Float,
            actionDistancePx: Float,
            actions: RepeatingKeyActions,
            thresholdPx: Float,
        ): KeyFlickPreview? {
            // A direction gets text only when its action exists, so keyFlickPreview receives null
            // for a side with no action.
            val upText = actions.upLabel?.removePrefix("上滑")?.takeIf { actions.onUp != null }
            val downText = actions.downLabel?.removePrefix("下滑")?.takeIf { actions.onDown != null }
            val preview = keyFlickPreview(dx, dy, thresholdPx, actionDistancePx, upText, downText, true, false)
                ?: return null
            // The origin follows the swipe side unless swappedVertical flips it: dy = -30 gives
            // TOP, or BOTTOM when swappedVertical is true.
            return preview.copy(
                origin = if ((dy < 0f) != actions.swappedVertical) KeyFlickOrigin.TOP else KeyFlickOrigin.BOTTOM,
            )
        }

        val down = awaitFirstDown()
        // Read once per touch, so changes to the actions made while a key is held apply from the
        // next touch.
        val actions = currentActions()
        val actionDistancePx = actions.actionDistanceDp.dp.toPx()
        // For an action distance of 40 dp the threshold is 25 dp; from 80 dp upward it stays
        // capped at 50 dp.
        val thresholdPx = min(50.dp.toPx(), actionDistancePx * 0.625f)
        val repeatInput = RepeatInput()
        var repeated = false
        var cancelled = false
        down.consume()
        actions.onPress()
        actions.onPreview(SwipeState(isPressed = true))
        // Set once a newer key press has settled this one ahead of its release.
        var settled = false
        // Runs when a newer press settles this one: it stops the repeat and types the tap now,
        // unless a repeat or cancel already happened; the settled flag limits this to one run.
        val pressOrder = KeyPressOrder.begin {
            if (!settled) {
                settled = true
                repeatInput.stop()
                if (!repeated && !cancelled) {
                    actions.onTap()
                }
            }
        }
        // Only keys with onRepeat get a repeat job, and such keys never get the long-press job
        // below.
        val repeatJob: Job? = actions.onRepeat?.let { onRepeat ->
            scope.launch {
                repeatKeyLoop(
                    pointerScope = this@awaitEachGesture,
                    isSettled = { settled },
                    markRepeated = { repeated = true },
                    pressOrder = pressOrder,
                    repeatInput = repeatInput,
                    actions = actions,
                    onRepeat = onRepeat,
                )
            }
        }
        // Held, the key's long press runs, or its menu opens on its first item; the release then
        // types nothing else.
        var menuStart = -1
        var menuIndex = 0
        val longPressJob: Job? = actions.longPressMs?.takeIf { actions.onRepeat == null }?.let { ms ->
            scope.launch {
                delay(ms)
                // A newer press may have settled this one, or a move may have cancelled it, while
                // the delay ran.
                if (settled || cancelled) return@launch
                // Marks the press as repeated so the release neither types a tap nor starts a
                // delete drag.
                repeated = true
                KeyPressOrder.settleOlderThan(pressOrder)
                if (actions.longPressItems.isEmpty()) {
                    actions.onLongPress?.invoke()
                } else {
                    menuStart = 0
                    actions.onPreview(SwipeState(isLongPress = true, longPressItems = actions.longPressItems))
                }
            }
        }
        var deleteDragSession: DeleteDragSession? = null
        var deleteDragSteps = 0
        var deleteDragLeft = false
        // True when the delete drag ended by lifting the finger, so its steps are kept.
        var released = false
        // A clear vertical move was seen, so no horizontal delete drag may start any more.
        var hasCommittedDirection = false

        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                // The gesture ends if the event no longer carries the first pointer.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val currentPosition = change.position
                val pressed = change.pressed

                // A settled press has already acted, so its remaining events are swallowed until
                // the finger lifts.
                if (settled) {
                    change.consume()
                    if (pressed) continue
                    break
                }

                // Another handler consumed the change, so this gesture gives up.
                if (change.isConsumed) break

                val dx = currentPosition.x - down.position.x
                val dy = currentPosition.y - down.position.y
                // Over the open menu, the item a cell away per cell moved across; lifted, it is picked.
                if (menuStart >= 0) {
                    val items = actions.longPressItems
                    // With a 40 px cell, dx = 90 moves 90 / 40 = 2.25, rounded to 2 items, then
                    // kept within the list.
                    menuIndex = (menuStart + (dx / LongPressMenuCell.toPx()).roundToInt()).coerceIn(0, items.lastIndex)
                    actions.onPreview(SwipeState(isLongPress = true, longPressItems = items, selectedLongPressIndex = menuIndex))
                    change.consume()
                    if (pressed) continue
                    actions.onLongPressSelect(items[menuIndex])
                    break
                }
                // Vertical wins only by a 10% margin: dy = 12 beats dx = 10 because 12 > 11.
                val initialVerticalDominant = abs(dy) > abs(dx) * 1.1f
                val startDeleteDrag = actions.startDeleteDrag

                if (startDeleteDrag != null && deleteDragSession == null && !repeated) {
                    // Once a vertical move passes the threshold, this press can no longer become a
                    // delete drag.
                    if (initialVerticalDominant && abs(dy) >= thresholdPx) {
                        hasCommittedDirection = true
                    }

                    // Horizontal needs a 40% margin and more than dragCancel: with an 8 px slop,
                    // dx = 12 and dy = 5 cancel the tap, and the drag starts at 16 px.
                    val earlyHorizontalDrag = !hasCommittedDirection &&
                            abs(dx) > abs(dy) * 1.4f &&
                            abs(dx) > dragCancel

                    if (earlyHorizontalDrag) {
                        repeatJob?.cancel()
                        cancelled = true
                        if (abs(dx) >= dragStart) {
                            repeatInput.stop()
                            deleteDragLeft = dx > 0
                            // Older presses are settled before the drag session begins.
                            KeyPressOrder.settleOlderThan(pressOrder)
                            deleteDragSession = startDeleteDrag.invoke()
                            actions.onPreview(SwipeState(isPressed = true))
                        }
                    }
                }

                val currentDeleteDragSession = deleteDragSession
                if (currentDeleteDragSession != null) {
                    // Distance is measured in the direction the drag started, so moving back
                    // toward the start lowers it.
                    val signedDeletePx = if (deleteDragLeft) dx else -dx
                    // With dragStart 16 and dragStep 20, 16 px gives 1 step, 35 px still 1, and 36
                    // px gives 2.
                    val targetSteps = if (signedDeletePx < dragStart) {
                        0
                    } else {
                        ((signedDeletePx - dragStart) / dragStep).toInt() + 1
                    }
                    // Moving back only lowers the step count once past the backtrack slop.
                    val compensatedDeletePx = signedDeletePx + backtrackSlop
                    val compensatedSteps = if (compensatedDeletePx < dragStart) {
                        0
                    } else {
                        ((compensatedDeletePx - dragStart) / dragStep).toInt() + 1
                    }
                    // The count rises at once but falls only after moving back the extra slop: at
                    // 2 steps, going back to 30 px keeps 2 (compensated 38), while 27 px drops to
                    // 1.
                    val nextDeleteDragSteps = max(targetSteps, min(deleteDragSteps, compensatedSteps))
                    if (nextDeleteDragSteps != deleteDragSteps) {
                        // move takes the total signed step count, not a delta, and the sign
                        // follows the drag direction.
                        currentDeleteDragSession.move(if (deleteDragLeft) -nextDeleteDragSteps else nextDeleteDragSteps)
                        deleteDragSteps = nextDeleteDragSteps
                    }
                    change.consume()
                    if (!pressed) {
                        released = true
                        break
                    }
                    continue
                }

                // Swipe actions need the full action distance and fire only on release; a left
                // swipe is only possible on keys without a delete drag.
                val swipeUp = initialVerticalDominant && dy < -actionDistancePx && actions.onUp != null
                val swipeDown = initialVerticalDominant && dy > actionDistancePx && actions.onDown != null
                val swipeLeft = startDeleteDrag == null && -dx > abs(dy) * 1.1f &&
                    dx < -actionDistancePx &&
                    actions.onLeft != null
                // Once a flick preview appears at the threshold, a repeat or long press can no
                // longer start or continue.
                if (flickFrom(dx, dy, actionDistancePx, actions, thresholdPx) != null) {
                    repeatInput.stop()
                    repeatJob?.cancel()
                    longPressJob?.cancel()
                }
                // The shown preview appears after the touch slop, but after a repeat it waits for
                // the larger threshold.
                val flickPreview = flickFrom(
                    dx,
                    dy,
                    actionDistancePx,
                    actions,
                    if (repeated) thresholdPx else viewConfiguration.touchSlop,
                )
                // Moving past the action distance on either axis cancels the tap and any pending
                // repeat or long press.
                if (abs(dx) > actionDistancePx || abs(dy) > actionDistancePx) {
                    cancelled = true
                    repeatInput.stop()
                    repeatJob?.cancel()
                    longPressJob?.cancel()
                }
                // The swipe label shows once past the threshold, before the action distance is
                // reached.
                val label = when {
                    initialVerticalDominant && dy < -thresholdPx && actions.onUp != null -> actions.upLabel
                    initialVerticalDominant && dy > thresholdPx && actions.onDown != null -> actions.downLabel
                    else -> null
                }
                actions.onPreview(
                    SwipeState(
                        isSwiping = label != null,
                        swipeText = label,
                        isSwipeDown = dy > 0f,
                        isPressed = !cancelled,
                        keyFlick = flickPreview,
                    ),
                )
                change.consume()
                if (!pressed) {
                    repeatInput.stop()
                    repeatJob?.cancel()
                    // Older presses are settled before this release acts, so they act first.
                    KeyPressOrder.settleOlderThan(pressOrder)
                    when {
                        swipeUp -> actions.onUp?.invoke()
                        swipeDown -> actions.onDown?.invoke()
                        swipeLeft -> actions.onLeft?.invoke()
                        !repeated && !cancelled -> actions.onTap()
                    }
                    break
                }
            }
        } finally {
            // Runs on every exit, including cancellation, so the press leaves KeyPressOrder.
            KeyPressOrder.end(pressOrder)
            try {
                // A delete drag that did not end with a release is rolled back.
                val session = deleteDragSession
                // A drag ended without a lift, for example by a lost pointer or cancellation, is
                // moved back to zero steps.
                if (!released && deleteDragSteps != 0 && session != null) {
                    session.move(0)
                }
            } finally {
                // The inner finally makes this cleanup run even if the rollback throws.
                deleteDragSession?.finish()
                repeatInput.stop()
                repeatJob?.cancel()
                longPressJob?.cancel()
                actions.onRelease()
                actions.onPreview(SwipeState())
            }
        }
    }
}

/**
 * A held key's repeat: after the long-press time, unless the press was settled meanwhile, older
 * presses are settled and [onRepeat] runs every [RepeatingKeyActions.repeatIntervalMs] until the
 * press is settled or [repeatInput] stops.
 */
private suspend fun repeatKeyLoop(
    pointerScope: AwaitPointerEventScope,
    isSettled: () -> Boolean,
    markRepeated: () -> Unit,
    pressOrder: `KeyPressOrder$Press`,
    repeatInput: RepeatInput,
    actions: RepeatingKeyActions,
    onRepeat: () -> Unit,
) {
    // A repeat starts only after the platform long-press timeout.
    delay(pointerScope.viewConfiguration.longPressTimeoutMillis)
    if (isSettled() || !repeatInput.active.get()) return
    markRepeated()
    KeyPressOrder.settleOlderThan(pressOrder)
    // Settling or stopping is checked once per interval, so one more onRepeat may run after a
    // stop.
    while (!isSettled() && repeatInput.active.get()) {
        onRepeat()
        delay(actions.repeatIntervalMs)
    }
}

/**
 * The pointer handler of a repeating key (the delete key): its gestures as [actions] give them,
 * read afresh at each touch; a delete drag starts past twice the touch slop and deletes a step
 * per 10 dp.
 */
internal fun repeatingKeyHandler(actions: () -> RepeatingKeyActions): PointerInputEventHandler =
    PointerInputEventHandler {
        // The launched jobs belong to this scope, so they end with the pointer handler.
        coroutineScope {
            val slop = viewConfiguration.touchSlop
            // Delete drag: cancel at the touch slop, start at twice it, 8 dp backtrack slop, 10 dp
            // per step.
            detectRepeatingKeyGestures(actions, slop, slop * 2f, 8.dp.toPx(), this, 10.dp.toPx())
        }
    }
