/*
 * Holds the clipboard panel's keyboard state: a Compose-observable active flag, one key handler
 * and a queue of pending key events. attach replays queued events while active; reset clears all
 * three.
 */
package com.melrorio.xime.clipboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ClipboardKeyboardNavigation(
        private val onClose: () -> Unit
) {
    var active by mutableStateOf(false)
        private set

    private var handler: ((ClipboardKeyEvent) -> Boolean)? = null
    private val pending = ArrayDeque<ClipboardKeyEvent>()

    fun attach(handler: (ClipboardKeyEvent) -> Boolean) {
        this.handler = handler
        // Re-checks active and handler on each pass, so a handler that calls reset stops the
        // replay and drops the rest of the queue.
        while (active && this.handler != null && pending.isNotEmpty()) {
            this.handler?.invoke(pending.removeFirst())
        }
    }

    fun reset() {
        active = false
        pending.clear()
        handler = null
    }
}
