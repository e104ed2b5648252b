package com.melrorio.xime.ui.common

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import kotlin.math.sign

/**
 * Maps mouse-wheel scroll events to a scrollable's raw scroll delta.
 */
internal suspend fun AwaitPointerEventScope.wheelScroll(
    state: ScrollableState,
    // pixels scrolled per wheel step
    distance: Float,
) {
    // Never returns on its own; it runs until the enclosing pointer-input coroutine is cancelled.
    while (true) {
        val pointerEvent = awaitPointerEvent(pass = PointerEventPass.Main)
        if (pointerEvent.type != PointerEventType.Scroll) continue
        val change = pointerEvent.changes.firstOrNull() ?: continue
        // Main pass reaches children first, so a nested scrollable that took the wheel event wins.
        if (change.isConsumed) continue
        // wheelStep resolves the scroll direction; 0 means nothing to scroll.
        val step = wheelStep(change.scrollDelta)
        if (step == 0f) continue
        val consumed = state.dispatchRawDelta(step * distance)
        // Left unconsumed at a scroll bound so an outer scrollable can still take the event.
        if (consumed != 0f) change.consume()
    }
}

/** One wheel step along the wheel's main axis (down or right positive); 0 when the wheel did not move. */
private fun wheelStep(delta: Offset): Float = sign(if (delta.y != 0f) delta.y else delta.x)
