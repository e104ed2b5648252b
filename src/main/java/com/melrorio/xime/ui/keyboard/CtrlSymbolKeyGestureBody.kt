package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Finger down arms Ctrl; sliding off the key picks the shortcut under the finger on release,
 * and a quick release that used no shortcut opens the panel.
 */
internal suspend fun AwaitPointerEventScope.ctrlSymbolKeyGestureBody(
    targets: ShiftSlideTargets,
    scope: CoroutineScope,
    pressed: State<(Boolean) -> Unit>,
    down: State<() -> Unit>,
    shortcut: State<(Char) -> Unit>,
    hold: State<Long>,
    bounds: State<Rect>,
    open: State<() -> Unit>,
) {
    val firstDown = awaitFirstDown(pass = PointerEventPass.Initial)
    firstDown.consume()
    pressed.value(true)
    down.value()
    targets.ctrl = true
    targets.ctrlFaces = false
    targets.ctrlShortcut = { shortcut.value(it) }
    targets.ctrlUsed = false
    ctrlHolder = targets

    // Holding past the threshold brings up the Ctrl faces.
    val job = scope.launch {
        delay(hold.value)
        targets.ctrlFaces = true
    }
    var slid = false
    var opens = false
    try {
        while (true) {
            val change = awaitPointerEvent(PointerEventPass.Initial).changes
                .firstOrNull { it.id == firstDown.id } ?: break
            val position = change.position
            change.consume()
            // The position is relative to the key, so adding its top-left puts it in the same
            // space as the bounds. For example, a key at (100, 40) touched at (10, 5) gives (110,
            // 45).
            val point = bounds.value.topLeft + position
            // Once the finger leaves the key or passes the touch slop, the press counts as a slide.
            slid = slid || !bounds.value.contains(point) ||
                (position - firstDown.position).getDistance() > viewConfiguration.touchSlop
            val target = if (slid) targets.move(bounds.value, point) else null
            // While the finger stays down, the target is only tracked. The action is chosen once,
            // on release.
            if (change.pressed) continue
            if (slid) {
                target?.ctrl?.let { shortcut.value(it) }
            } else {
                // The panel opens only if no shortcut fired during the press and the release came
                // before the hold delay. For example, with a 300 ms hold, a release at 200 ms
                // opens it.
                opens = !targets.ctrlUsed && change.uptimeMillis - firstDown.uptimeMillis < hold.value
            }
            break
        }
    } finally {
        // This runs even when the loop exits early, so the faces timer stops and the pressed state
        // always clears.
        job.cancel()
        targets.finish()
        pressed.value(false)
    }
    if (opens) {
        open.value()
    }
}
