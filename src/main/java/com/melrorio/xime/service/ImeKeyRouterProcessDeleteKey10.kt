/*
 * Writes newly built front candidates into the service's candidate state only while they still fit
 * the session and pending text, and starts one coroutine per clipboard peer to move a text to the
 * top.
 */
package com.melrorio.xime.service

import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.sync.WindowsPeer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun updatePendingCandidates(router: ImeKeyRouter, owner: Long, newPending: String, candidates: List<String>) {
            val service = router.service
            // Only apply if the input session and pending text are still the ones the candidates were built for.
            if (owner != service.uiState.value.inputSessionId) return
            if (service.candidateState.value.pendingEnglishText != newPending) return
            // copy replaces only frontCandidates and leaves every other field of the state as it
            // was.
            service.candidateState.value = service.candidateState.value.copy(
                frontCandidates = candidates,
            )
        }

        internal fun moveCandidatesToTop(scope: CoroutineScope, candidates: List<WindowsPeer>, text: String, sessionId: Long) {
            candidates.forEach { peer ->
                scope.launch {
                    ClipboardManager.moveToTop(peer, text, sessionId)
                }
            }
        }
