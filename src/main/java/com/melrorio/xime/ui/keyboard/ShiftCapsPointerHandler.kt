/*
 * Turns each press on the shift key into press, release and click callbacks plus shift-hold calls
 * on the view model. It chooses between tap-key, apostrophe-split and plain shift behavior from
 * state read when the press starts. The suspend function runs one gesture: it waits for the down,
 * loops over pointer events, and decides what to send in a finally block, so cleanup and the
 * release callback run even when the gesture is cancelled. The class feeds each gesture into that
 * function and keeps one last-tap timestamp across gestures, which lets two separate presses form
 * a double tap. Everything else arrives as State holders read at use time, so swapped callbacks
 * take effect on the next read.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Pointer handler for the Shift / Caps key.
 *
 *   - With a tap key id, a short tap sends that key; a longer press or a shift hold sends
 *     `shift_single` when shift is off and `shift_caps` otherwise.
 *   - In tap-split mode a short tap sends `'` unless the split reports it as redundant.
 *   - Otherwise a short tap sends `shift_single`, or `shift_caps` on a double tap or when taps lock.
 *   - Sliding off the key moves through [ShiftSlideTargets]; releasing over a target commits it.
 */
internal suspend fun AwaitPointerEventScope.shiftCapsPointerHandler(
    suppressCursorMove: MutableState<Boolean>,
    viewModel: KeyboardViewModel,
    lastTap: Ref.LongRef,
    slide: ShiftSlideTargets?,
    isPressedState: MutableState<Boolean>,
    onKeyPressHandlerState: State<((String) -> Unit)?>,
    tapKeyIdState: State<String?>,
    tapSplitState: State<(() -> Boolean)?>,
    slideCoordinatesState: State<Rect>,
    gapLightFieldState: State<KeyGapLightField?>,
    onKeyReleaseHandlerState: State<(() -> Unit)?>,
    onKeyClickHandlerState: State<(String) -> Unit>,
    splitRedundantState: State<(() -> Boolean)?>,
    tapKeyLocksState: State<Boolean>,
) {
    // Marks the down as consumed so handlers that check consumption skip this touch.
    val down = awaitFirstDown()
    down.consume()
    val isPressed: Boolean
    isPressed = true
    isPressedState.value = isPressed
    suppressCursorMove.value = true
    onKeyPressHandlerState.value?.invoke("shift")
    val preTapMode = viewModel.shiftMode.value
    // A remembered tap counts toward a double tap only when shift was SINGLE at this press; in any
    // other mode the stamp is cleared, so a press while caps is already on can't become a double
    // tap.
    if (preTapMode != ShiftMode.SINGLE) {
        lastTap.element = Long.MIN_VALUE
    }
    val tapKeyId = tapKeyIdState.value
    // The split is checked only when there is no tap key, and its answer is fixed for the whole
    // gesture.
    val isTapSplit = tapKeyId == null && tapSplitState.value?.invoke() == true
    var shiftGestureActive = tapKeyId == null && !isTapSplit
    // Plain shift starts holding at once; tap-key mode waits for the long-press timeout in the
    // loop first, and tap-split mode never holds.
    if (shiftGestureActive) {
        KeyPressOrder.settleAll()
        viewModel.beginShiftHold()
    }

    // pressEnd follows the latest event time until holding starts and takes the release time on
    // lift; the duration checks in the finally block measure from the down to it.
    var pressEnd = down.uptimeMillis
    var dragged = false
    var pointerPressed = true
    val slideSession = slide
    // Offsets the key-local position by the rect's top-left to get slide coordinates, then flags a
    // drag once the pointer leaves that rect or moves beyond touch slop from the down; the flag
    // never clears within a gesture. Only a drag outside tap-split mode asks the slide session for
    // a target.
    fun trackGesture(change: PointerInputChange): ShiftSlideTargets.Target? {
        val boxPosition = change.position
        val inSlideCoords = slideCoordinatesState.value.topLeft + boxPosition
        if (!dragged) {
            val stillInside = slideCoordinatesState.value.contains(inSlideCoords)
            val wandered = (boxPosition - down.position).getDistance() > viewConfiguration.touchSlop
            dragged = !stillInside || wandered
        }
        return if (dragged && !isTapSplit) slideSession?.move(slideCoordinatesState.value, inSlideCoords) else null
    }

    try {
        loop@ while (true) {
            // Once holding, dragging or in split mode there is no long press left to time, so
            // events are awaited without a timeout.
            val event = if (shiftGestureActive || dragged || isTapSplit) {
                awaitPointerEvent(PointerEventPass.Main)
            } else {
                // The timeout is what remains of 300 ms from the down, measured from the latest
                // event: down at 1000 and last event at 1120 gives 180 ms. max keeps the wait at
                // least 1 ms once that time has run out.
                val remainingLongPress = down.uptimeMillis + 300L - pressEnd
                val timedEvent = withTimeoutOrNull(max(remainingLongPress, 1L)) { awaitPointerEvent() }
                if (timedEvent == null) {
                    // Held past the tap window without moving: start holding shift.
                    viewModel.beginShiftHold()
                    shiftGestureActive = true
                    continue@loop
                }
                timedEvent
            }
            // If the pointer that went down is gone from the event, the gesture ends with
            // pointerPressed still true, so the finally block sends no click.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break@loop
            if (!shiftGestureActive) pressEnd = change.uptimeMillis
            // Another handler consumed the change first; this also ends the gesture without a
            // click.
            if (change.isConsumed) break@loop
            val slideTarget = trackGesture(change)
            change.consume()
            if (!change.pressed) {
                pointerPressed = false
                pressEnd = change.uptimeMillis
                KeyPressOrder.settleAll()
                if (dragged && slideTarget != null) {
                    // Aim the gap light at the crossed target's center, in keyboard coordinates.
                    val entryBounds = slideTarget.bounds
                    // A target center at (400, 900) in a keyboard whose top-left is (0, 700) aims
                    // the light at (400, 200); nothing is aimed when the center lies outside the
                    // keyboard bounds.
                    if (slideSession != null && slideSession.keyboardBounds.contains(entryBounds.center)) {
                        gapLightFieldState.value?.let { it.aimPoint = entryBounds.center - slideSession.keyboardBounds.topLeft }
                    }
                }
                // A committed slide target takes the place of any tap action, because every tap
                // branch below requires dragged to be false.
                if (dragged && slideTarget != null) slideTarget.commit?.invoke()
                break@loop
            }
        }
    } finally {
        // endShiftHold runs only when a hold was begun; when it returns true, neither the tap-key
        // nor the plain branch sends a tap action.
        val slideHandledShiftState = shiftGestureActive && viewModel.endShiftHold()
        slide?.finish()
        isPressedState.value = false
        suppressCursorMove.value = false

        val pressDuration = pressEnd - down.uptimeMillis
        onKeyReleaseHandlerState.value?.invoke()

        if (tapKeyId != null) {
            if (!pointerPressed && !dragged && !slideHandledShiftState) {
                // A tap under 300 ms that never became a hold sends the tap key; a press that
                // turned into a hold sends shift_single or shift_caps by the mode read after
                // endShiftHold.
                if (!shiftGestureActive && pressDuration < 300) {
                    onKeyClickHandlerState.value.invoke(tapKeyId)
                } else {
                    onKeyClickHandlerState.value.invoke(
                        if (viewModel.shiftMode.value == ShiftMode.OFF) "shift_single" else "shift_caps"
                    )
                }
            }
            lastTap.element = Long.MIN_VALUE
        } else if (isTapSplit) {
            // Split taps allow 350 ms, and the redundancy check runs at release rather than at
            // press.
            if (!pointerPressed && !dragged && pressDuration < 350) {
                val redundant = splitRedundantState.value
                if (redundant == null || !redundant()) {
                    onKeyClickHandlerState.value.invoke("'")
                }
            }
            lastTap.element = Long.MIN_VALUE
        } else if (!pointerPressed && !dragged && !slideHandledShiftState && pressDuration < 350) {
            // A short plain tap: `'` when the split applies now, otherwise a shift action where a
            // second tap within the double-tap timeout locks caps.
            val tapSplit = tapSplitState.value
            // The split is asked again, since plain mode was chosen only because its answer at
            // press time was false.
            if (
                tapSplit != null &&
                tapSplit()
            ) {
                onKeyClickHandlerState.value.invoke("'")
                lastTap.element = Long.MIN_VALUE
            } else {
                var isDoubleTap = false
                if (lastTap.element != Long.MIN_VALUE) {
                    val doubleTapTimeout = viewConfiguration.doubleTapTimeoutMillis
                    val sinceLastTap = down.uptimeMillis - lastTap.element
                    // The stamp is the release time of the previous single tap: release at 5000,
                    // this down at 5200 and a 300 ms timeout give 200, which is in range, so caps.
                    // A negative gap is excluded.
                    if (sinceLastTap in 0L..doubleTapTimeout) {
                        isDoubleTap = true
                    }
                }
                val nextShiftMode = if (tapKeyLocksState.value) {
                    "shift_caps"
                } else {
                    if (isDoubleTap) "shift_caps" else "shift_single"
                }
                onKeyClickHandlerState.value.invoke(nextShiftMode)
                // Only a single tap leaves a stamp; after caps it is cleared, so a third quick tap
                // starts over instead of counting as another double tap.
                lastTap.element = if (nextShiftMode == "shift_single") pressEnd else Long.MIN_VALUE
            }
        } else {
            // Long presses, drags, cancelled gestures and presses whose hold handled shift all
            // clear the stamp.
            lastTap.element = Long.MIN_VALUE
        }
    }
}

/**
 * Shift/CapsLock 键的指针处理器。
 * 每次启动指针输入时把 [lastTapReleasePressUptime] 初始化为 Long.MIN_VALUE，
 * 之后在各次手势之间共享。
 */
internal class ShiftCapsPointerHandler(
    private val suppressCursorMove: MutableState<Boolean>,
    private val viewModel: KeyboardViewModel,
    private val targets: ShiftSlideTargets?,
    private val isPressed: MutableState<Boolean>,
    private val currentPress: State<((String) -> Unit)?>,
    private val currentTapKey: State<String?>,
    private val currentSplit: State<(() -> Boolean)?>,
    private val bounds: State<Rect>,
    private val currentGapLight: State<KeyGapLightField?>,
    private val currentRelease: State<(() -> Unit)?>,
    private val currentKey: State<(String) -> Unit>,
    private val currentSplitRedundant: State<(() -> Boolean)?>,
    private val currentTapLocks: State<Boolean>,
) : PointerInputEventHandler {
    /**
     * Runs while pointer input stays active; awaitEachGesture starts the handler again after each
     * gesture ends.
     */
    override suspend fun PointerInputScope.invoke() {
        // A ref rather than a local so one gesture can write it and the next gesture reads it; it
        // resets only when pointer input restarts.
        val lastTapReleasePressUptime =
            Ref.LongRef().apply { element = Long.MIN_VALUE }
        // Every gesture awaited here shares the same state holders.
        awaitEachGesture {
            // Arguments are positional, so their order must match the function's parameter list:
            // targets fills slide and currentKey fills onKeyClickHandlerState.
            shiftCapsPointerHandler(
                suppressCursorMove, viewModel, lastTapReleasePressUptime, targets, isPressed, currentPress,
                currentTapKey, currentSplit, bounds, currentGapLight, currentRelease, currentKey,
                currentSplitRedundant, currentTapLocks,
            )
        }
    }
}
