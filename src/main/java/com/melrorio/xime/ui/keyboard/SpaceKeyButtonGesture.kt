/*
 * Follows one finger on the space bar from the first down until it lifts, then settles what that
 * touch was. Every flag and callback sits in a MutableState holder shared with the owning handler,
 * the hold timer and the drawing code, so the callbacks can change between gestures without
 * rebuilding this object. The press runs first. Then a hold timer is launched in the given scope,
 * and a loop reads only this finger's changes. The finally block always cancels the timer, ends
 * cursor mode, and resets the swipe and dictation flags before it picks one outcome, and the
 * release callback runs last.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isOutOfBounds
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One touch on the space bar, as [SpaceKeyButtonPointerHandler] runs it for each gesture: the
 * press goes to [currentPress]; held past the cursor hold time, [SpaceKeyButtonHoldTimer] does the
 * [holdAction]; let go, a press neither held, slid off the key nor taken by another handler (the
 * cursor swipe) is a click, one slid up past [swipeThreshold] ([swipeDownward]: down) its swipe,
 * a dictation the hold started ends or, armed to cancel, is given up; [currentRelease] follows.
 */
@Suppress("UNCHECKED_CAST", "unused")
class SpaceKeyButtonGesture(
    private val voiceLock: SpaceVoiceLockState?,
    private val stepPx: Float,
    private val cursorUnitPx: Float,
    private val coroutineScope: CoroutineScope,
    private val holdAction: SpaceHoldAction,
    private val spaceOrigin: FloatArray,
    private val view: View,
    private val swipeDownward: Boolean,
    private val swipeThreshold: Float,
    private val settings: KeyboardInputPreferences,
    private val gapLightTrigger: KeyGapLightTrigger,
    private val pressed: MutableState<Boolean>,
    private val currentPress: MutableState<Any?>,
    private val voiceOn: MutableState<Boolean>,
    private val currentSwipeUp: MutableState<Any?>,
    private val cursorActive: MutableState<Boolean>,
    private val onCursorMode: MutableState<((Boolean) -> Unit)?>,
    private val currentClick: MutableState<() -> Unit>,
    private val onVoiceToggle: MutableState<(() -> Unit)?>,
    private val voiceHolding: MutableState<Boolean>,
    private val voiceHoldX: MutableFloatState,
    private val voiceHoldStarted: MutableState<Boolean>,
    private val spaceBounds: MutableState<Rect?>,
    private val swipeUpArmed: MutableState<Boolean>,
    private val voiceCancelPull: MutableFloatState,
    private val voiceCancelArmed: MutableState<Boolean>,
    private val swipeUpProgress: MutableFloatState,
    private val onMove: MutableState<Any?>,
    private val onMoveVertical: MutableState<Any?>,
    private val onVoiceHoldEnd: MutableState<(() -> Unit)?>,
    private val onVoiceHoldCancel: MutableState<(() -> Unit)?>,
    private val currentRelease: MutableState<Any?>,
) : suspend (AwaitPointerEventScope) -> Unit {
    // Lets the object be passed wherever a suspend (AwaitPointerEventScope) -> Unit is expected,
    // by running the gesture with the scope as its receiver.
    override suspend fun invoke(scope: AwaitPointerEventScope) = gesture(scope)

    // Callbacks held as Any? are cast to () -> Unit at each use, and one of any other type is
    // simply skipped.
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = {
        val down = awaitFirstDown()
        pressed.value = true
        (currentPress.value as? () -> Unit)?.invoke()
        val held = Ref.BooleanRef()
        val lastX = Ref.FloatRef().apply { element = down.position.x }
        val startedVoice = Ref.BooleanRef()
        // A dictation locked on is ended by this tap, so the hold does nothing.
        val timer = coroutineScope.launch {
            // The timer shares held, lastX and startedVoice with this loop. It can mark the press
            // as held, and it reads the finger's latest x. Its first argument is true while a
            // dictation is locked on.
            SpaceKeyButtonHoldTimer(
                voiceLock?.locked == true, settings, held, view, holdAction, gapLightTrigger, lastX, startedVoice, voiceLock,
                cursorActive, onCursorMode, currentClick, voiceOn, onVoiceToggle, voiceHolding, voiceHoldX, voiceHoldStarted, spaceBounds,
            ).run()
        }
        var up = false
        var tap = true
        try {
            // The loop ends on a lift, or when an event no longer carries this finger. In that
            // second case up stays false, so no click or swipe follows.
            while (true) {
                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) {
                    up = true
                    // The lift is consumed only when it will become a click: still a tap and never
                    // held.
                    if (tap && !held.element) change.consume()
                    break
                }
                // The latest x is kept so the running timer sees where the finger is now.
                lastX.element = change.position.x
                // Once the finger leaves the key plus its extended touch padding, the press stops
                // being a tap for the rest of the gesture, even if the finger comes back.
                if (change.isOutOfBounds(size, extendedTouchPadding)) tap = false
                if (currentSwipeUp.value != null && !held.element) {
                    // The pull is positive in the swipe's direction. For an upward swipe with a
                    // 40px threshold, a finger 20px above the start gives (-20) × -1 = 20, so the
                    // progress is 0.5 and the swipe is not yet armed.
                    val pull = (change.position.y - down.position.y) * if (swipeDownward) 1f else -1f
                    swipeUpProgress.floatValue = (pull / swipeThreshold).coerceIn(0f, 1f)
                    swipeUpArmed.value = pull >= swipeThreshold
                    // Once the swipe is armed, the timer is cancelled so that a hold can no longer
                    // start.
                    if (swipeUpArmed.value) timer.cancel()
                }
                // Another handler taking the finger (the cursor swipe) ends the press without a click.
                if (awaitPointerEvent(PointerEventPass.Final).changes.any { it.isConsumed }) {
                    // The same event is read again in the final pass, after other handlers have
                    // had their turn. If any change was consumed there, the hold is stopped and
                    // the click is dropped.
                    timer.cancel()
                    tap = false
                }
            }
        } finally {
            // This also runs when the gesture coroutine is cancelled. The timer is cancelled
            // first, so no hold can fire during cleanup.
            timer.cancel()
            pressed.value = false
            if (cursorActive.value) {
                cursorActive.value = false
                onCursorMode.value?.invoke(false)
                gapLightTrigger.cursorEnd()
            }
            // The armed flag is read before it is reset, because the outcome below depends on it.
            val swiped = swipeUpArmed.value
            swipeUpArmed.value = false
            swipeUpProgress.floatValue = 0f
            // A dictation started by the hold wins over every other outcome, even without a lift.
            // Without a lift nothing else happens, and an armed swipe takes precedence over the
            // click.
            when {
                voiceHoldStarted.value -> {
                    voiceHoldStarted.value = false
                    voiceHolding.value = false
                    // If the cancel was armed, the dictation is given up; otherwise it is ended
                    // normally.
                    if (voiceCancelArmed.value) onVoiceHoldCancel.value?.invoke() else onVoiceHoldEnd.value?.invoke()
                    voiceCancelArmed.value = false
                }
                !up -> Unit
                swiped -> (currentSwipeUp.value as? () -> Unit)?.invoke()
                // A click happens only when the press stayed a tap and the timer never marked it
                // as held.
                tap && !held.element -> currentClick.value()
            }
            (currentRelease.value as? () -> Unit)?.invoke()
        }
    }
}
