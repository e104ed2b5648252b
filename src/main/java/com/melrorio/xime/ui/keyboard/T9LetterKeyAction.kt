package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.T9InputController

// Every classId variant behaves the same way
private class T9LetterKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val controller: T9InputController,
    private val onAction: (String) -> Unit,
    classId: Int,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // Try preedit mode first
        if (callbacks.onPreeditKeyInput?.invoke(p1) != true) {
            // Fallback to controller + onAction logic
            if (!controller.onLetterFlicked(p1)) {
                // This runs only when preedit did not return true and the controller did not take
                // the flick.
                onAction(p1)
            }
        }
    }
}
