package com.melrorio.xime.ui.keyboard

// Sends "delete" unless the shift slide already handled it as Ctrl+Backspace.
private fun deleteKeyAction(targets: ShiftSlideTargets, onKeyAction: (String) -> Unit): () -> Unit = {
    if (!targets.ctrlBackspace()) {
        // The shift-slide check runs each time the returned lambda fires, not when it is built.
        onKeyAction("delete")
    }
}

// Sends "enter" unless the shift slide already handled it as Ctrl+Enter.
private fun enterKeyAction(targets: ShiftSlideTargets, onKeyAction: (String) -> Unit): () -> Unit = {
    if (!targets.ctrlEnter()) {
        onKeyAction("enter")
    }
}
