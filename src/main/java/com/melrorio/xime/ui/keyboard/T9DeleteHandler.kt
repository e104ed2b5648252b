/*
 * Handles a delete key press: a preedit callback that returns true consumes it; otherwise the T9
 * controller gets a fallback that forwards "delete" as a key press.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.T9InputController

internal class T9DeleteHandler(
    private val callbacks: KeyboardCallbacks,
    private val controller: T9InputController,
    private val onKeyPress: (String) -> Unit,
) : () -> Unit {

    override fun invoke() {
        val preeditCallback = callbacks.onPreeditKeyInput
        if (preeditCallback != null && preeditCallback("delete")) {
            return
        }

        controller.onDeleted {
            onKeyPress("delete")
        }
    }
}
