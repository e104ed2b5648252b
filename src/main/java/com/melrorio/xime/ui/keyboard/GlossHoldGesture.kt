/*
 * Reports the press at once, then reports a hold starting only if holdLasts accepts the press. It
 * then waits on the Initial pass until the pointer is released or missing.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** 按下后 300ms 内未结束才进入长按；抬起或失去该指针时结束长按。 */
internal suspend fun AwaitPointerEventScope.glossHold(
    onDown: () -> Unit,
    onHoldChange: (Boolean) -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    onDown()
    var holding = false
    try {
        if (holdLasts(down, 300)) {
            holding = true
            onHoldChange(true)
            loop@ while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                when (event.changes.firstOrNull { it.id == down.id }?.pressed) {
                    true -> Unit
                    else -> break@loop
                }
            }
        }
    } finally {
        // Because this runs in finally, cancellation also reports the end of a hold that had
        // started.
        if (holding) onHoldChange(false)
    }
}
