/*
 * Consumes each pointer change in the Initial pass, ahead of Main-pass handlers, and keeps looping
 * until its coroutine is cancelled.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.consumeInitialPointerEvents() {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { change ->
            change.consume()
        }
    }
}
