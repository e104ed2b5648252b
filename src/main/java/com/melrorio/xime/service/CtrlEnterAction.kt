/*
 * Runs a two-stage check after Ctrl+Enter by comparing fresh cursor text with the captured outcome
 * baseline through CtrlEnterSend.outcome. Stage 0 sends an Enter key press when the text is
 * Unchanged, then posts stage 1 on the main handler 500 ms later. Stage 1 compares again and
 * either logs, deletes one character before the cursor and logs, or does nothing when the result
 * is SendFired.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import com.melrorio.xime.util.FileLogger

internal class CtrlEnterAction(
    private val router: ImeKeyRouter,
    private val snapshot: InputConnection,
    private val outcome: CtrlEnterSend.Snapshot,
    private val observedEpoch: String,
    private val classId: Int,
) : Runnable {
    override fun run() {
    when (classId) {
        0 -> {
            // Stops if the service's input connection is no longer the captured one, so another
            // field is never read or edited.
            if (router.service.currentInputConnection !== snapshot) return
            // Up to 4096 characters are read on each side of the cursor; a null from either read
            // makes the whole read null, and outcome receives that null.
            val inputReadiness =
                snapshot.getTextBeforeCursor(4096, 0)?.let { before ->
                    snapshot.getTextAfterCursor(4096, 0)?.let { after ->
                        CtrlEnterSend.Snapshot(before.toString(), after.toString())
                    }
                }
            if (CtrlEnterSend.outcome(outcome, inputReadiness) == CtrlEnterSend.Outcome.Unchanged) {
                router.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
                // Stage 1 reuses the original connection, baseline and epoch label, so it compares
                // against the text from before Enter was sent.
                router.service.mainHandler.postDelayed(
                    CtrlEnterAction(
                        router,
                        snapshot,
                        outcome,
                        observedEpoch,
                        1
                    ), 500L
                )
            }
        }

        else -> {
            if (router.service.currentInputConnection !== snapshot) return
            val inputReadiness =
                snapshot.getTextBeforeCursor(4096, 0)?.let { before ->
                    snapshot.getTextAfterCursor(4096, 0)?.let { after ->
                        CtrlEnterSend.Snapshot(before.toString(), after.toString())
                    }
                }
            when (CtrlEnterSend.outcome(outcome, inputReadiness)) {
                CtrlEnterSend.Outcome.Unchanged -> FileLogger.w(
                    "XimeInputMethodService",
                    "Ctrl+Enter: $observedEpoch ignored send action and Enter key",
                )

                CtrlEnterSend.Outcome.Replaced -> {
                    // In the Replaced case, one character is removed before the cursor through the
                    // captured connection before the warning is logged.
                    snapshot.deleteSurroundingText(1, 0)
                    FileLogger.w(
                        "XimeInputMethodService",
                        "Ctrl+Enter: $observedEpoch takes neither send action nor Enter key",
                    )
                }

                CtrlEnterSend.Outcome.SendFired -> Unit
            }
        }
    }
}
}
