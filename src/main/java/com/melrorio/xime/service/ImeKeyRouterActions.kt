package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction

internal fun ImeKeyRouter.refreshUiAfterKey() {
    service.updateUI()
}

/** Commits a space and drops associations and the pending English text. */
internal fun ImeKeyRouter.commitSpaceAndClearAssociations() {
    // The space is committed before associations and pending English text are dropped.
    service.commitText(" ")
    service.candidateState.value = service.candidateState.value.copy(
        associationCandidates = emptyList(),
        pendingEnglishText = ""
    )
}

/** Forgets the partial T9 segments and resets the T9 composition shown by the keyboard. */
internal fun ImeKeyRouter.clearT9Composition() {
    // Clears the local segments, notifies the keyboard, and resets the UI preedit, so all three
    // stay in step.
    service.t9PartialSegments.clear()
    service.keyboardCallbacks?.onT9CompositionCleared?.invoke()
    service.uiState.value = service.uiState.value.copy(
        t9Preedit = "",
        t9SelectedPinyin = null
    )
}

internal fun ImeKeyRouter.commitKeyboardSpace() {
    // Unlike commitSpaceAndClearAssociations, the space goes through keyboardLiteral and
    // associations are left alone.
    service.commitText(service.textCommit.keyboardLiteral(" "))
}

/** Mirrors Rime's current ASCII mode into the UI state and the keyboard model. */
internal fun ImeKeyRouter.syncAsciiModeFromRime() {
    val asciiMode = service.rimeEngine.isAsciiMode()
    service.uiState.value = service.uiState.value.copy(isAsciiMode = asciiMode)
    val viewModel = service.keyboardViewModel
    // The schema is read from Rime along with the mode, so the keyboard gets a matching pair.
    viewModel.dispatch(KeyboardDispatchAction.AsciiModeChanged(service.rimeEngine.getCurrentSchema(), asciiMode))
}

internal fun ImeKeyRouter.commitSmileyEmoji() {
    // One code point above U+FFFF, written as a UTF-16 surrogate pair.
    service.commitText("\uD83D\uDE0A")
}

internal fun ImeKeyRouter.publishHardwareSelection() {
    publishHardwareCandidateSelection()
}

internal fun ImeKeyRouter.clearAssociations() {
    // Pending predictions are invalidated as well as the shown list being emptied.
    service.predictionManager.invalidatePendingPredictions()
    service.candidateState.value = service.candidateState.value.copy(
        associationCandidates = emptyList()
    )
}

internal fun ImeKeyRouter.capitalizeEnglishAtCursor() = capitalizeEnglishHere()
