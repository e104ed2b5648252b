/*
 * Applies a pin change only for a still-current candidate snapshot; success refreshes candidates,
 * while a failed pin reprocesses the keyboard buffer on the main thread.
 */
package com.melrorio.xime.service

import android.os.Handler
import android.os.Looper
import com.melrorio.xime.util.FileLogger

// Pins or unpins a candidate only if the candidate snapshot still matches the current selection.
internal suspend fun ImeKeyRouter.pinCandidate(
    state: CandidateState,
    pinned: Boolean,
    text: String
) {
    if (!hasSameSelectionSource(state, service.candidateState.value)) {
        return
    }
    val applied = service.rimeEngine.setCandidatePinnedAtRevision(
        text,
        pinned,
        state.engineRevision
    )
    FileLogger.i("XimeInputMethodService", "PinCandidate: text='$text' pinned=$pinned result=$applied")
    if (applied) {
        refreshCandidates()
    } else if (pinned) {
        // Posting defers the fallback to the main looper instead of running it inside this suspend
        // call.
        Handler(Looper.getMainLooper()).post {
            reprocessKeyboardBuffer("MinePage pin fallback")
        }
    }
}
