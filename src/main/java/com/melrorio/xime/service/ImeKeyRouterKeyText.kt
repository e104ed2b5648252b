package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction

internal fun ImeKeyRouter.onSwitchModeImpl(schema: String, asciiMode: Boolean) {
    // Uses the given schema and mode as they are; Rime is not queried here.
    service.uiState.value = service.uiState.value.copy(isAsciiMode = asciiMode)

    val viewModel = service.keyboardViewModel
    viewModel.dispatch(KeyboardDispatchAction.AsciiModeChanged(schema, asciiMode))
}

/**
 * Commits [key] (upper-cased when shifted) when it continues a typed e-mail domain that
 * still matches a known suffix, then offers the suffixes again.
 * Returns whether the key was handled this way.
 */
internal fun ImeKeyRouter.maybeAutoCommitEmailSuggestion(key: String, isShifted: Boolean): Boolean {
    val text = if (isShifted) key.uppercase() else key
    val connection = service.getCurrentInputConnection() ?: return false
    // Looks back at most 64 characters. A failed read becomes null and is passed to typedDomain.
    val textBeforeCursor = runCatching { connection.getTextBeforeCursor(64, 0)?.toString() }.getOrNull()
    val domain = EmailSuffixes.typedDomain(textBeforeCursor)
        ?: return false
    // The key is only handled if the domain with the key appended still matches a suffix.
    if (EmailSuffixes.matching(domain + text).isEmpty()) return false

    service.predictionManager.invalidatePendingPredictions()
    englishAutoSpace.armed = null
    service.candidateState.value = service.candidateState.value.copy(
        associationCandidates = emptyList(),
        pendingEnglishText = ""
    )
    // Suffixes are offered only if the commit was accepted, but the key counts as handled either
    // way.
    if (service.commitTextAndPredict(text, false, false).accepted) {
        offerEmailSuffixes()
    }
    return true
}
