/*
 * Stores fetched association candidates only for the pending English text they were fetched for.
 */
package com.melrorio.xime.service

internal fun ImeKeyRouter.setPendingEnglishCandidates(
    pendingEnglish: String,
    candidates: List<String>
) {
    val state = service.candidateState.value
    // For example, results fetched for "he" are ignored once the pending text is "hel".
    if (state.pendingEnglishText != pendingEnglish) return
    service.candidateState.value = state.copy(associationCandidates = candidates)
}

internal fun ImeKeyRouter.setPendingEnglishCandidatesIfTyping(
    pendingEnglish: String,
    candidates: List<String>
) {
    val state = service.candidateState.value
    if (state.pendingEnglishText != pendingEnglish) return
    val uiState = service.uiState.value
    // Skipped unless the keyboard is in ASCII mode or the input profile types letters directly.
    if (!uiState.isAsciiMode && !uiState.inputProfile.typesLettersDirectly) return
    service.candidateState.value = state.copy(associationCandidates = candidates)
}
