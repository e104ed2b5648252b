/*
 * Runs the space key's long-press behaviour once a press has lasted the configured time. It sleeps
 * for the hold threshold, marks the press as held, gives haptic feedback and then acts on
 * holdAction. The actions are cursor mode, repeating the current click, or toggling voice input.
 * Results go back through the Ref and MutableState objects passed in, which the caller also holds.
 */
package com.melrorio.xime.ui.keyboard

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

class SpaceKeyButtonHoldTimer(
    private val endsLock: Boolean,
    private val settings: KeyboardInputPreferences,
    private val held: Ref.BooleanRef,
    private val view: View,
    private val holdAction: SpaceHoldAction,
    private val gapLightTrigger: KeyGapLightTrigger,
    private val lastX: Ref.FloatRef,
    private val startedVoice: Ref.BooleanRef,
    private val voiceLock: SpaceVoiceLockState?,
    private val cursorActiveState: MutableState<Boolean>,
    private val onCursorModeState: MutableState<((Boolean) -> Unit)?>,
    private val currentClickState: MutableState<() -> Unit>,
    private val voiceOnState: MutableState<Boolean>,
    private val onVoiceToggleState: MutableState<(() -> Unit)?>,
    private val voiceHoldingState: MutableState<Boolean>,
    private val voiceHoldXState: MutableFloatState,
    private val voiceHoldStartedState: MutableState<Boolean>,
    private val spaceBoundsState: MutableState<Rect?>
) {
    suspend fun run() {
        // When endsLock is true, run does nothing.
        if (!endsLock) {
            // The setting is in seconds, passed through normalizeCursorHoldSeconds, then scaled to
            // whole milliseconds; 0.5 gives 500 ms.
            val thresholdMs = (
                normalizeCursorHoldSeconds(settings.cursorHoldSeconds) * 1000f
            ).roundToInt()
            delay(thresholdMs.toLong())
            // held is set before any action runs, so code sharing this ref can tell that the press
            // became a hold.
            held.element = true
            // ★ 长按触发震动
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            when (holdAction) {
                // For cursor actions, the cursor state is set, gap lighting starts at the last
                // pointer x, and the mode callback gets true.
                SpaceHoldAction.CURSOR, SpaceHoldAction.CURSOR_MOVE -> {
                    cursorActiveState.value = true
                    gapLightTrigger.cursorAt(lastX.element)
            active = true
            latched = null
            charsPerLine = 0f
            requester?.invoke()
                    onCursorModeState.value?.invoke(true)
                }
                SpaceHoldAction.REPEAT, SpaceHoldAction.FAST_DELETE -> {
                    // Fires the click held in currentClickState every 70 ms. The state is read
                    // each time, so a replaced lambda takes effect. The loop has no exit of its
                    // own and stops only when the coroutine is cancelled, which makes delay throw.
                    while (true) {
                        currentClickState.value()
                        delay(70)
                    }
                }
                SpaceHoldAction.VOICE_TOGGLE, SpaceHoldAction.VOICE_INPUT -> {
                    // startedVoice is true only if voice was off before the toggle, so a hold that
                    // turns voice off sets up no hold tracking.
                    startedVoice.element = !voiceOnState.value
                    onVoiceToggleState.value?.invoke()
                    // Hold tracking for swipe-to-cancel is on only when this hold started voice
                    // and the voiceSwipeCancel setting is enabled.
                    voiceHoldingState.value = startedVoice.element && settings.voiceSwipeCancel
                    if (startedVoice.element) {
                        // Stores the x where the voice hold began, for later horizontal movement
                        // to be measured against.
                        voiceHoldXState.floatValue = lastX.element
                        voiceHoldStartedState.value = true
                        // ★ 同步空格键边界到 voiceLock
                        spaceBoundsState.value?.let { voiceLock?.space = it }
                    }
                }
            }
        }
    }
}
