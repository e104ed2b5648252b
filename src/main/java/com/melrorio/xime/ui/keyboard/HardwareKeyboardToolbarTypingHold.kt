/*
 * Holds the typingHold flag true while text is composing. One effect clears the flag after a delay
 * once composing ends, and the other clears it as soon as nothing is pending.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
private fun HardwareKeyboardToolbarTypingHold(
    composing: Boolean,
    typingHold: MutableState<Boolean>,
): MutableState<Boolean> {
    LaunchedEffect(composing) {
        if (composing) {
            typingHold.value = true
            return@LaunchedEffect
        }
        // Keep the hold for a short while after composing ends.
        delay(1200L)
        // If composing turns true again within the 1200 ms, the effect restarts and this write
        // never happens.
        typingHold.value = false
    }
    return typingHold
}

@Composable
private fun HardwareKeyboardToolbarTypingSync(
    pending: Int,
    composing: Boolean,
    typingHold: MutableState<Boolean>,
) {
    LaunchedEffect(pending, composing) {
        if (composing) {
            typingHold.value = true
        } else if (pending == 0) {
            typingHold.value = false
        }
    }
}
