package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Invokes the current tap callback once a press is released without being cancelled. */
internal suspend fun AwaitPointerEventScope.awaitDragBarTap(currentOnTap: State<() -> Unit>) {
    // Accepts a down already consumed by a child, so pressing over inner controls still counts.
    awaitFirstDown(requireUnconsumed = false)
    // Null means the pointer was consumed, for example by a drag, or left the bounds. Only a clean
    // release taps.
    if (waitForUpOrCancellation(PointerEventPass.Main) != null) {
        currentOnTap.value()
    }
}

/** Marks [pressed] as soon as a pointer goes down. */
internal suspend fun AwaitPointerEventScope.markPressedOnDown(pressed: MutableState<Boolean>) {
    // The Initial pass sees the down before children can consume it on the Main pass.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    pressed.value = true
}

/** Keeps [pressed] set from the first down until every pointer is released. */
internal suspend fun AwaitPointerEventScope.trackPressed(pressed: MutableState<Boolean>) {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    pressed.value = true
    // Loop until every pointer is up, so multi-touch keeps the pressed state.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.changes.all { !it.pressed }) break
    }
    pressed.value = false
}
