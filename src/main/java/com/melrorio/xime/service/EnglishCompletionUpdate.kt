/*
 * Applies a finished English completion to the candidate list, but drops it unless the request
 * sequence, pending text, input session and ASCII or direct-letter mode still match. An accepted
 * result also fills the completion cache and ends loading.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate

internal fun ImeKeyRouter.updateEnglishCompletion(
    admission: Long,
    composition: String,
    session: Long,
    transformed: List<RimeCandidate>
) {
    val state = service.candidateState.value
    // Drop results that belong to an outdated request, text or session.
    if (
        englishCompletionSequence.get().toLong() != admission ||
        state.pendingEnglishText != composition ||
        service.uiState.value.inputSessionId != session ||
        !service.uiState.value.let { it.isAsciiMode || it.inputProfile.typesLettersDirectly }
    ) {
        return
    }
    // Clears the pending marker only for this exact text, so a newer pending request stays marked.
    if (englishCompletionPending == composition) {
        englishCompletionPending = null
    }
    cachedEnglishCompletions(composition)
    englishCompletionCache.put(composition, transformed.map { it.text })
    service.candidateState.value = state.copy(candidates = transformed.map { it.text }, isLoading = false)
}
