/*
 * Routes hardware key events either to the schema controller for cursor movement or to the input
 * connection as a down/up pair. One sender first clears candidates and pending English text. Both
 * senders return the up event's send result, or null without a connection.
 */
package com.melrorio.xime.service

import android.view.KeyEvent

internal fun ImeKeyRouter.clearCandidatesAndSendKey(event: KeyEvent): Boolean? {
    val ic = service.predictionManager.invalidatePendingPredictions().let {
        service.candidateState.value = service.candidateState.value.copy(
            candidates = emptyList(),
            pendingEnglishText = ""
        )
        // The connection is read after the state is cleared, so candidates disappear even when
        // null is returned.
        service.currentInputConnection
    }

    // 发送按键（ACTION_DOWN + ACTION_UP）
    return if (ic != null) {
        ic.sendKeyEvent(event)
        ic.sendKeyEvent(KeyEvent.changeAction(event, KeyEvent.ACTION_UP))
    } else null
}

internal fun ImeKeyRouter.moveHardwareCursorForEvent(event: KeyEvent) {
    service.schemaController.moveHardwareCursor(event)
}

internal fun ImeKeyRouter.moveHardwareCursorForEventAgain(event: KeyEvent) {
    moveHardwareCursorForEvent(event)
}

internal fun ImeKeyRouter.sendHardwareKeyEvent(event: KeyEvent): Boolean? {
    val ic = service.currentInputConnection ?: return null
    ic.sendKeyEvent(event)
    return ic.sendKeyEvent(KeyEvent.changeAction(event, KeyEvent.ACTION_UP))
}
