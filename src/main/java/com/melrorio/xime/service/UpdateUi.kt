/*
 * Reads the queued engine composition and runs non-empty input through the candidate transform. It
 * then applies the result on the main thread, but only if admission, session and candidate
 * revision are still current there.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun XimeInputMethodService.updateUiComposition(admission: Long, session: Long) {
    val queued = rimeEngine.readQueuedComposition() ?: return
    // Empty input skips the transform and is applied as queued; firstPage is true only when the
    // engine reports no previous page.
    val transform = if (queued.input.isNotEmpty()) {
        candidateTransform.transform(
            input = queued.input,
            preedit = queued.preedit,
            candidates = queued.candidates.toList(),
            ascii = queued.isAsciiMode,
            firstPage = !queued.hasPrevPage
        )
    } else null

    withContext(Dispatchers.Main) {
        // Skip compositions that are stale by the time they reach the main thread.
        if (
            !inputReadiness.accepts(admission) ||
            uiState.value.inputSessionId != session ||
            !rimeEngine.isCandidateRevisionCurrent(queued.engineRevision)
        ) {
            return@withContext
        }
        if (transform != null) {
            // The transformed candidates replace the queued array while the rest of the queued
            // composition is kept.
            sessionController.applyComposition(
                queued.copy(candidates = transform.candidates.toTypedArray()),
                transform.actions
            )
        } else {
            sessionController.applyComposition(queued)
        }
    }
}
