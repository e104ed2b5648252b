/*
 * Waits for the next pointer event in the Main pass, the pass the click gesture listens on.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.awaitMainPointerEvent(): PointerEvent {
    return awaitPointerEvent(pass = PointerEventPass.Main)
}
