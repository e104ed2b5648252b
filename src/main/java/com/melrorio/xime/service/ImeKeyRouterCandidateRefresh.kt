package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.util.FileLogger

/**
 * Publishes the candidate page captured for a key press to the candidate and UI state.
 * In ASCII mode only candidates without CJK ideographs are shown.
 */
internal fun ImeKeyRouter.scheduleCandidateRefresh(
    capturedIsAscii: Boolean,
    capturedCandidates: Array<RimeCandidate>,
    displayCandidates: List<RimeCandidate>,
    capturedInputText: String,
    deferAssociationClear: Boolean,
    capturedHasNext: Boolean,
    capturedHasPrev: Boolean,
    transformed: CandidateTransformResult? = null
) {
    // Read before the candidate state is replaced below.
    val pendingEn = service.candidateState.value.pendingEnglishText
    // Filtering whole candidates rather than their texts keeps each comment paired with its text.
    // In ASCII mode the captured page is used and the display list is ignored.
    val (actualCandidateTexts, transformedComments) = if (capturedIsAscii) {
        // A candidate is dropped if any character lies in U+4E00..U+9FFF, so "ab中" is removed.
        val latinCandidates = capturedCandidates.filter { candidate ->
            candidate.text.none { c -> c in '\u4E00'..'\u9FFF' }
        }
        latinCandidates.map { it.text } to latinCandidates.map { it.comment }
    } else {
        displayCandidates.map { it.text } to displayCandidates.map { it.comment }
    }
    val editorSecret = service.editorSecret
    // Associations survive only when they are not being cleared and still apply to the current mode.
    val associations = if (!deferAssociationClear && !editorSecret &&
        (!capturedIsAscii && service.isChineseMode() || pendingEn.isNotEmpty())
    ) {
        // Kept from the state being replaced, not from the captured page.
        service.candidateState.value.associationCandidates
    } else {
        emptyList()
    }
    // This always ends association mode. Actions are empty when no transform result is given.
    service.candidateState.value = service.candidateState.value.copy(
        candidates = actualCandidateTexts,
        comments = transformedComments,
        inputText = capturedInputText,
        isComposing = capturedInputText.isNotEmpty(),
        hasNext = capturedHasNext,
        hasPrev = capturedHasPrev,
        associationCandidates = associations,
        isAssociationMode = false,
        actions = transformed?.actions ?: emptyList()
    )
    // Logs only when the ASCII mode actually flips.
    if (capturedIsAscii != service.uiState.value.isAsciiMode) {
        FileLogger.i("XimeInputMethodService", "keyRouter UI refresh: ascii ${service.uiState.value.isAsciiMode}->$capturedIsAscii")
    }
    service.uiState.value = service.uiState.value.copy(isAsciiMode = capturedIsAscii)
    // Reads the state published above, so the completions request sees the new candidates and
    // input text.
    if (pendingEn.isNotEmpty() && !editorSecret && service.supportsEnglishCandidateReplace()) {
        requestEnglishCompletions(service.candidateState.value)
    }
    // Runs last, after the candidate and UI state have been published.
    if (service.calculatorEngine.isActive()) {
        updateCalculatorCandidates()
    }
}
