/*
 * Installs the space key's pointer handling: when pointer input starts, it computes pixel
 * distances from the settings and screen density. It then hands all of them, plus the shared state
 * holders, to one SpaceKeyButtonGesture. awaitEachGesture runs that gesture logic for each touch
 * in turn. The state holders themselves are passed rather than their values, so the gesture code
 * reads the latest callbacks and writes results the composable can see.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

class SpaceKeyButtonPointerHandler(
    private val settings: KeyboardInputPreferences,
    private val cursorUnitPx: Float,
    private val voiceLock: SpaceVoiceLockState?,
    private val coroutineScope: CoroutineScope,
    private val holdAction: SpaceHoldAction,
    private val spaceOrigin: FloatArray,
    private val view: View,
    private val swipeDownward: Boolean,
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
    private val currentRelease: MutableState<Any?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The cursor step is read once per invoke, so a changed setting is picked up only when the
        // handler starts again. Example: a cursorStepDp of 8 with cursorUnitPx 2.75 gives 22 px
        // per step.
        val stepPx = settings.cursorStepDp.toFloat() * cursorUnitPx
        val touchSlop = viewConfiguration.touchSlop
        // A swipe needs at least 24 dp in pixels, or touchSlop if that is larger. At density 3
        // that is 72 px, which is above a 24 px slop.
        val swipeThreshold = max(touchSlop, 24f * density)
        // One gesture object is built per invoke and reused for every gesture that follows.
        awaitEachGesture(
            SpaceKeyButtonGesture(voiceLock, stepPx, cursorUnitPx, coroutineScope, holdAction, spaceOrigin, view, swipeDownward, swipeThreshold, settings, gapLightTrigger, pressed, currentPress, voiceOn, currentSwipeUp, cursorActive, onCursorMode, currentClick, onVoiceToggle, voiceHolding, voiceHoldX, voiceHoldStarted, spaceBounds, swipeUpArmed, voiceCancelPull, voiceCancelArmed, swipeUpProgress, onMove, onMoveVertical, onVoiceHoldEnd, onVoiceHoldCancel, currentRelease)
        )
    }
}
