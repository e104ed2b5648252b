/*
 * Turns each finger press on a keyboard key into exactly one result: a tap, a directional swipe, a
 * long-press menu choice, a slide onto other keys, or no action. Each press runs through one
 * pointer-event loop that updates local flags (moved, axis, swiped, slid, longPressed) and sends a
 * SwipeState preview on every event. A long-press timer coroutine and the preemption callback from
 * KeyPressOrder both write to the same local variables. A second finger that goes down is stored
 * in the handover ref and becomes the next press, and the finally block always clears state and
 * reports the outcome to TouchStats.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDown
import com.melrorio.xime.stats.TouchStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

/**
 * The handover ref is shared mutable state: it carries a new down change from one press to the
 * next loop iteration. horizontalCancelThreshold is in pixels and sets how far a press may drift
 * sideways before it stops counting as a tap on keys that are not free-direction.
 */
class ExclusiveKeyGestureLambda(
    private val handover: Ref.ObjectRef<PointerInputChange?>,
    private val currentActions: () -> KeyGestureActions,
    private val gestureScope: CoroutineScope,
    private val reserveDragForGlide: Boolean,
    private val letterGlide: Boolean,
    private val horizontalCancelThreshold: Float,
) {

    /**
     * Loops forever and handles one press per iteration, so the pointer-input coroutine that runs
     * this never returns on its own.
     */
    suspend operator fun AwaitPointerEventScope.invoke() {
        while (true) {
            // A down left over from the previous press is used first. It is cleared straight away
            // so it starts only one press.
            val down = handover.element ?: awaitNewDown()
            handover.element = null
            // Actions are read once per press, so changes to the key's actions take effect on the
            // next press, not during this one.
            val actions = currentActions()
            val verticalThreshold = actions.verticalThresholdDp.toPx()
            val horizontalThreshold = actions.horizontalThresholdDp.toPx()
            down.consume()
            actions.onPress()
            // Paths below overwrite this value, and whatever it holds when the press ends is
            // passed to TouchStats.finish in the finally block.
            var outcome = 11
            var lastUptime = down.uptimeMillis
            actions.onPreview(
                SwipeState(
                    isPressed = true,
                    pressedText = actions.text,
                )
            )
            var longPressed = false
            var moved = false
            var swiped = false
            // true = vertical axis, false = horizontal axis, null = not decided yet
            var axis: Boolean? = null
            var locked = false
            var slid = false
            var selectedIndex = 0
            var longPressItems = actions.longPressItems
            // The menu cell layout is only built when there are more than two long-press items.
            // Otherwise selection falls back to the other index methods.
            val menuCellsFactory = actions.longPressMenuCells?.takeIf { longPressItems.size > 2 }
            var menuCells: LongPressMenuCells? = null
            var longPressStartIndex = 0
            var menuStep = 0f
            var menuAnchorX = 0f
            // lastX and lastY follow the latest pointer position and are also read by the
            // long-press coroutine, the preemption callback and the final stats call.
            var lastX = down.position.x
            var lastY = down.position.y
            // No timer starts when longPressDelayMillis returns null. The job runs in
            // gestureScope, apart from the event loop, so it can change longPressed while the loop
            // waits for the next event.
            val longPressJob: Job? =
                longPressDelayMillis(actions, viewConfiguration.longPressTimeoutMillis)?.let { delayMillis ->
                    gestureScope.launch {
                        delay(delayMillis)
                        longPressed = true
                        outcome = 3
                        // The menu is anchored where the finger is when the timer fires, not where
                        // it first went down.
                        menuAnchorX = lastX
                        menuCells = menuCellsFactory?.invoke(lastX, longPressItems.size)
                        selectedIndex = longPressStartIndex
                        // Without items, the long press runs the key's own action.
                        if (longPressItems.isEmpty()) actions.onLongPress?.invoke()
                        actions.onPreview(
                            SwipeState(
                                isLongPress = true,
                                longPressItems = longPressItems,
                                selectedLongPressIndex = selectedIndex,
                                longPressDrawableIds = actions.longPressDrawableIds,
                                longPressAnchorIndex = longPressStartIndex,
                            )
                        )
                    }
                }
            var preempted = false
            // Invoked when a newer key press settles this one before it is released
            val press = KeyPressOrder.begin {
                preempted = true
                longPressJob?.cancel()
                if (!longPressed && !slid && !swiped && axis == null && !locked) {
                    val isTap = if (reserveDragForGlide && moved) {
                        glideDriftIsTap(
                            down.position,
                            Offset(lastX, lastY),
                            size.width,
                            size.height,
                            viewConfiguration.touchSlop,
                            letterGlide,
                        )
                    } else {
                        actions.freeDirection || abs(lastX - down.position.x) < horizontalCancelThreshold
                    }
                    if (isTap) {
                        actions.onTap()
                        outcome = 1
                    }
                }
            }

            try {
                while (true) {
                    val event = awaitPointerEvent()
                    // The loop ends without a result if the tracked pointer no longer appears in
                    // an event.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    lastUptime = change.uptimeMillis

                    if (preempted) {
                        // Already settled by a newer press: swallow events until release or a new down
                        change.consume()
                        // A fresh, unconsumed down from another finger ends this press and is
                        // handed to the next iteration.
                        handover.element = event.changes.firstOrNull {
                            it.id != down.id && it.changedToDown() && !it.isConsumed
                        }
                        if (change.pressed && handover.element == null) {
                            continue
                        }
                        break
                    }
                    // If another handler consumed the change first, this press gives up. An
                    // outcome already set to 4 is kept, and any other value becomes 7.
                    if (change.isConsumed) {
                        if (outcome != 4) {
                            outcome = 7
                        }
                        break
                    }

                    val dx = change.position.x - down.position.x
                    lastX = change.position.x
                    lastY = change.position.y
                    val dy = change.position.y - down.position.y
                    // Movement only counts before the long press fires. With an 8px touch slop, a
                    // 9px move sets moved and cancels the timer for good.
                    if (!longPressed) {
                        if (abs(dx) > viewConfiguration.touchSlop || abs(dy) > viewConfiguration.touchSlop) {
                            moved = true
                            longPressJob?.cancel()
                        }
                    }

                    val touchSlop = viewConfiguration.touchSlop
                    val slideOver = actions.slideOver
                    val onTap = actions.onTap
                    val rightText = actions.rightText
                    val leftText = actions.leftText
                    val downText = actions.downText
                    val upText = actions.upText
                    val onPreview = actions.onPreview
                    val blockDownSwipe = actions.blockDownSwipe
                    val blockUpSwipe = actions.blockUpSwipe
                    val onRight = actions.onRight
                    val onLeft = actions.onLeft
                    val onDown = actions.onDown
                    val onUp = actions.onUp

                    // Once the finger leaves the key bounds, slid stays true, and every later
                    // position goes to slideOver, even after the finger comes back inside.
                    if (slideOver != null && !longPressed && !reserveDragForGlide) {
                        val position = change.position
                        if (slid || position.x < 0f || position.y < 0f ||
                            position.x > size.width || position.y > size.height
                        ) {
                            slid = true
                            slideOver(position)
                        }
                    }

                    // On free-direction keys, coming back within touch slop of the key centre
                    // after moving clears the direction, which lets the user undo a swipe.
                    val nearCenter = actions.freeDirection && moved &&
                        abs(change.position.x - size.width / 2f) <= touchSlop &&
                        abs(change.position.y - size.height / 2f) <= touchSlop

                    // Free-direction keys pick the axis again on each event from the larger
                    // offset, and locked stays set once any axis was chosen. On other keys, a
                    // chosen axis is dropped when movement along it falls back within slop.
                    if (!reserveDragForGlide) {
                        if (actions.freeDirection) {
                            if (!longPressed) {
                                axis = if (max(abs(dx), abs(dy)) > touchSlop && !nearCenter) {
                                    abs(dy) >= abs(dx)
                                } else {
                                    null
                                }
                            }
                            if (axis != null) {
                                locked = true
                            }
                        } else if (axis == true && abs(dy) <= touchSlop) {
                            axis = null
                        } else if (axis == false && abs(dx) <= touchSlop) {
                            axis = null
                        }
                    }

                    // An axis is only picked when one offset beats the other by 10% and the key
                    // has a use for it. For example, with slop 8, dx=5 and dy=20 gives vertical,
                    // because 20 > 8 and 20 > 5.5, but only if an up/down handler or block exists.
                    if (axis == null && !longPressed && !actions.freeDirection && !reserveDragForGlide) {
                        if (abs(dy) > touchSlop && abs(dy) > abs(dx) * 1.1f &&
                            (onUp != null || onDown != null || blockUpSwipe || blockDownSwipe)
                        ) {
                            axis = true
                        } else if (abs(dx) > touchSlop && abs(dx) > abs(dy) * 1.1f &&
                            (onLeft != null || onRight != null)
                        ) {
                            axis = false
                        }
                    }

                    // A direction fires only past its threshold on the chosen axis and with a
                    // handler. The blocked flags mark swipes that should be swallowed without any
                    // action.
                    val isUp = axis == true && dy < -verticalThreshold && onUp != null
                    val isDown = axis == true && dy > verticalThreshold && onDown != null
                    val isLeft = axis == false && dx < -horizontalThreshold && onLeft != null
                    val isRight = axis == false && dx > horizontalThreshold && onRight != null
                    val blockedUp = axis == true && blockUpSwipe && dy < -verticalThreshold
                    val blockedDown = axis == true && blockDownSwipe && dy > verticalThreshold

                    // On normal keys, swiped stays true once set. On free-direction keys it is
                    // worked out again on each event, so returning near the centre clears it. Note
                    // that it compares both axes against verticalThreshold.
                    swiped = if (!actions.freeDirection) {
                        swiped || isUp || isDown || isLeft || isRight || blockedUp || blockedDown
                    } else {
                        !reserveDragForGlide && !nearCenter && max(abs(dx), abs(dy)) > verticalThreshold
                    }

                    // The long-press selection comes from one of three sources: a step width from
                    // the anchor when menuStep is positive, the cell layout, or offsets in key
                    // widths.
                    if (longPressed) {
                        if (longPressItems.isNotEmpty()) {
                            val index = if (menuStep > 0f) {
                                KeyboardKeyMetrics.longPressMenuStep(
                                    change.position.x - menuAnchorX,
                                    menuStep,
                                    longPressStartIndex,
                                    longPressItems.size,
                                )
                            } else {
                                val cells = menuCells
                                if (cells != null) {
                                    KeyboardKeyMetrics.longPressMenuIndex(change.position.x, cells, longPressItems.size)
                                } else {
                                    longPressIndexByKeyWidth(dx, actions.keyWidth, longPressItems.size)
                                }
                            }
                            selectedIndex = index
                            onPreview(
                                SwipeState(
                                    isLongPress = true,
                                    longPressItems = longPressItems,
                                    selectedLongPressIndex = index,
                                    longPressDrawableIds = actions.longPressDrawableIds,
                                    longPressAnchorIndex = longPressStartIndex,
                                )
                            )
                        }
                    } else {
                        val swipeText = when {
                            isUp -> upText
                            isDown -> downText
                            isLeft -> leftText
                            isRight -> rightText
                            else -> null
                        }
                        // An inline vertical preview is only built on the vertical axis, and each
                        // side only for directions that have a handler and are not blocked. The
                        // horizontal preview is tried only when no vertical preview was built.
                        var preview: KeyFlickPreview? = if (actions.inlineVerticalPreview && axis == true) {
                            keyFlickPreview(
                                0f,
                                dy,
                                viewConfiguration.touchSlop,
                                verticalThreshold,
                                if (onUp != null && !blockUpSwipe) actions.upPreviewText else null,
                                if (onDown != null && !blockDownSwipe) actions.downPreviewText else null,
                                actions.upPreviewFromTop,
                                actions.downPreviewFromTop,
                            )
                        } else {
                            null
                        }
                        if (preview == null && actions.inlineHorizontalPreview && axis == false) {
                            preview = horizontalKeyFlickPreview(
                                dx,
                                viewConfiguration.touchSlop,
                                horizontalThreshold,
                                if (onLeft != null) leftText else null,
                                if (onRight != null) rightText else null,
                            )
                        }
                        onPreview(
                            SwipeState(
                                isSwiping = swipeText != null,
                                swipeText = swipeText,
                                isSwipeDown = isDown,
                                isPressed = !moved,
                                pressedText = actions.text,
                                keyFlick = preview,
                            )
                        )
                    }

                    // During a long press, other fingers are ignored, so the menu selection can't
                    // be cut off by a handover.
                    val newDown = if (longPressed) {
                        null
                    } else {
                        event.changes.firstOrNull {
                            it.id != down.id && it.changedToDown() && !it.isConsumed
                        }
                    }

                    if (change.pressed && newDown == null) {
                        // Once the gesture has committed to something, the change is consumed so
                        // that parent or sibling handlers don't react to the drag.
                        if (slid || longPressed || swiped || axis != null || locked ||
                            (actions.reserveHorizontalSwipe && !reserveDragForGlide &&
                                abs(dx) > viewConfiguration.touchSlop && abs(dx) > abs(dy) * 1.1f)
                        ) {
                            change.consume()
                            continue
                        }
                        // Otherwise the loop waits for the same event's Final pass to see whether
                        // another handler consumed it. If it was not consumed, tracking goes on.
                        // If it was consumed, the press ends with outcome 7, and if the pointer is
                        // gone it ends with no change.
                        val finalChange = awaitPointerEvent(PointerEventPass.Final).changes
                            .firstOrNull { it.id == down.id }
                        if (finalChange != null && !finalChange.isConsumed) {
                            continue
                        }
                        if (finalChange != null) {
                            outcome = 7
                        }
                        break
                    }

                    // Released, or another finger went down and takes over as the next press
                    change.consume()
                    // Reached on release or when a new finger goes down. The new down, or null,
                    // becomes the next iteration's starting point.
                    handover.element = newDown
                    KeyPressOrder.settleOlderThan(press)
                    // A tap ended by another finger is reported as 2, and a plain release as 1.
                    val tapOutcome = if (newDown != null) 2 else 1
                    var result: Int
                    if (longPressed) {
                        // A selection index outside the items list runs no select callback, but
                        // the result is still 4.
                        longPressItems.getOrNull(selectedIndex)?.let { selected ->
                            actions.onLongPressSelect?.invoke(selected)
                        }
                        result = 4
                    } else if (slid) {
                        actions.slideRelease?.invoke()
                        result = 6
                    } else {
                        result = 5
                        // Swipe handlers get an empty string when the key has no text for that
                        // direction.
                        if (isUp) {
                            onUp?.invoke(upText ?: "")
                        } else if (isDown) {
                            onDown?.invoke(downText ?: "")
                        } else if (isLeft) {
                            onLeft?.invoke()
                        } else if (isRight) {
                            onRight?.invoke()
                        } else if (!reserveDragForGlide || !moved) {
                            if (swiped || !actions.freeDirection && !(abs(dx) < horizontalCancelThreshold)) {
                                result = if (swiped) 9 else 8
                            } else {
                                onTap()
                                result = tapOutcome
                            }
                        } else if (!glideDriftIsTap(
                                down.position,
                                change.position,
                                size.width,
                                size.height,
                                viewConfiguration.touchSlop,
                                letterGlide,
                            )
                        ) {
                            result = 10
                        } else {
                            onTap()
                            result = tapOutcome
                        }
                    }
                    outcome = result
                    break
                }
            } finally {
                // The finally block runs on every exit, including coroutine cancellation, so the
                // press is unregistered, the timer is stopped, and the callbacks and stats always
                // run once per press.
                KeyPressOrder.end(press)
                longPressJob?.cancel()
                // slideCancel runs whenever a slide happened, even after slideRelease has already
                // run on a normal release.
                if (slid) {
                    actions.slideCancel()
                }
                // Drift is the last known position minus the down position, in pixels. Density is
                // passed alongside it.
                TouchStats.finish(
                    0L,
                    outcome,
                    lastX - down.position.x,
                    lastY - down.position.y,
                    density,
                    lastUptime,
                )
                actions.onRelease()
                // Clear the preview so a stale drag state won't linger
                actions.onPreview(SwipeState())
            }
        }
    }
}
