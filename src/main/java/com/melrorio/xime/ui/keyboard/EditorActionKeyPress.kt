/*
 * Handles one press of an editor action key. It marks the key as pressed and, for repeatable keys,
 * runs a repeat coroutine for as long as the press lasts. On release it fires the action once for
 * a plain tap.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

internal suspend fun PressGestureScope.awaitEditorActionKeyPress(
    repeatable: Boolean,
    scope: CoroutineScope,
    hasPlainPaste: Boolean,
    pressed: MutableState<Boolean>,
    action: State<() -> Unit>,
) {
    pressed.value = true
    // Shared with the repeat coroutine. When set, the release step skips the single tap action.
    val longPressedInThisGesture = Ref.BooleanRef()
    val repeatJob = if (repeatable) {
        scope.launch {
            repeatEditorAction(longPressedInThisGesture, action)
        }
    } else {
        null
    }
    try {
        val pressReleased = tryAwaitRelease()
        repeatJob?.cancel()
        // A plain tap fires once, unless repeating already handled it.
        if (pressReleased && !longPressedInThisGesture.element && !hasPlainPaste) {
            action.value()
        }
    } finally {
        // Also runs when the gesture is cancelled, so the repeat job stops and the key is never
        // left shown as pressed.
        repeatJob?.cancel()
        pressed.value = false
    }
}
