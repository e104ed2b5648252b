/*
 * Detects a leftward touch swipe that starts at the right edge and calls the back callback if it
 * is released far enough. Each call handles one gesture: it waits for a down, even an already
 * consumed one, and gives up unless the active check passes. It then follows that single pointer
 * and consumes each move once it is a clear horizontal drag.
 */
package com.melrorio.xime.ui.common

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.unit.dp
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.menuSwipeBackGesture(
    pass: PointerEventPass,
    latestActive: State<() -> Boolean>,
    latestBack: State<(() -> Unit)?>,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = pass)
    if (!latestActive.value()) return
    // The edge strip is a quarter of the width, capped at 96dp. For example, at 400px wide and
    // density 2 it is min(100, 192) = 100px.
    val edgeWidth = minOf(size.width * 0.25f, 96.dp.toPx())
    if (down.type != PointerType.Touch) return
    // Only touches that start in the right edge strip count.
    if (down.position.x < size.width - edgeWidth) return
    // At 400px wide and density 2, 22% is 88px, which is clamped up into 144..224px, giving 144px.
    val thresholdPx = (size.width * 0.22f).coerceIn(72.dp.toPx(), 112.dp.toPx())
    val touchSlop = viewConfiguration.touchSlop
    var dragging = false
    while (true) {
        // A second simultaneous pointer ends the gesture.
        val change = awaitPointerEvent(pass).changes.singleOrNull() ?: return
        val pressed = change.pressed
        if (change.id != down.id || change.isConsumed) return
        val dx = down.position.x - change.position.x
        val dy = abs(change.position.y - down.position.y)
        if (!dragging) {
            val elapsed = change.uptimeMillis - down.uptimeMillis
            if (elapsed >= viewConfiguration.longPressTimeoutMillis) return
            // Moves under the slop are ignored, and lifting inside the slop ends without back.
            if (maxOf(abs(dx), dy) < touchSlop) {
                if (!pressed) return
                continue
            }
        }
        // Must be a mostly horizontal, leftward drag.
        if (dx <= 0f || dx < dy * 2.5f) return
        change.consume()
        if (!pressed) {
            if (dx >= thresholdPx) {
                latestBack.value?.invoke()
            }
            return
        }
        dragging = true
    }
}
