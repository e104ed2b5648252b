/*
 * Extension functions on ImeKeyRouter that reset input state: candidate lists, T9 segments, Hangul
 * composition, hardware candidate focus and editor text. Most work by replacing the service's
 * candidateState or uiState value with a copy in which only the affected fields change, so
 * unrelated fields survive. Where hardware focus changes, publishHardwareCandidateSelection runs
 * afterwards so the published selection matches the new focus. The Hangul helpers keep hangul.keys
 * and hangul.composing in step and clear both together.
 */
package com.melrorio.xime.service

import android.os.SystemClock
import android.view.KeyEvent
import com.melrorio.xime.settings.SettingsPreferences

internal fun ImeKeyRouter.refreshUI() {
    service.updateUI()
}

internal fun ImeKeyRouter.dropPendingCandidateCommit() {
    discardPendingCandidateCommit()
}

/**
 * Only the T9 segment fields of uiState are dropped; candidates stay, unlike discardT9Session.
 */
internal fun ImeKeyRouter.clearT9Composition() {
    service.keyboardCallbacks?.onT9CompositionCleared?.invoke()
    service.uiState.value = service.uiState.value.copy(
        t9Segments = null,
        t9ActiveSegment = null,
    )
}

internal fun ImeKeyRouter.clearText() {
    service.apply {
        // These remembered values are reset first, so they are cleared even when there is no input
        // connection.
        lastClearedText = ""
        lastClearedComposition = null
        lastClearedDocument = null
        lastSwipeDelete = null

        currentInputConnection?.let { ic ->
            val clearBeforeCursorOnly = SettingsPreferences
                .getPrefsPublic(this).getBoolean("clear_before_cursor_only", false)
            // With the preference on, any composition is committed as empty text and then a large
            // fixed count of characters before the cursor is deleted, all in one batch edit; text
            // after the cursor stays.
            if (clearBeforeCursorOnly) {
                ic.beginBatchEdit()
                try {
                    ic.commitText("", 1)
                    ic.deleteSurroundingText(0x40000, 0)
                } finally {
                    ic.endBatchEdit()
                }
            } else if (ic.performContextMenuAction(android.R.id.selectAll)) {
                ic.commitText("", 1)
            }
        }
    }
}

// Only an external editor holds composing text that has to be finished.
internal fun ImeKeyRouter.clearT9HandwritingSession() {
    service.apply {
        if (!getInputTarget(uiState.value).isInternal) {
            currentInputConnection?.finishComposingText()
            inlineComposition.ended()
        }
    }
}

/**
 * Focus is cleared before publishing so the published selection shows none, then the candidate
 * page may collapse.
 */
internal fun ImeKeyRouter.clearHardwareCandidateFocus() {
    hardwareNavigation.focus = null
    publishHardwareCandidateSelection()
    service.maybeCollapseCandidatePage()
}

// Removes the last jamo; returns false when nothing was being composed or the editor text could not be replaced.
internal fun ImeKeyRouter.hangulBackspace(): Boolean {
    val composing = hangul.composing
    if (composing.isEmpty()) return false
    // Example: keys of three jamo drop to two and composing is rebuilt from those two; if compose
    // returns null, composing becomes empty.
    if (hangul.keys.isNotEmpty()) {
        hangul.keys.removeAt(hangul.keys.lastIndex)
        hangul.composing = HangulComposer.compose(hangul.keys) ?: ""
    }
    // On failure both keys and composing are cleared, so the composer never claims text the editor
    // does not show.
    val replaced = service.replaceBeforeCursor(composing, hangul.composing)
    if (!replaced) {
        hangul.keys.clear()
        hangul.composing = ""
    }
    return replaced
}

internal fun ImeKeyRouter.discardT9Session() {
    discardPendingCandidateCommit()
    service.apply {
        keyboardViewModel.setCandidatePageExpanded(false)
        keyboardCallbacks?.onT9CompositionCleared?.invoke()
        t9PartialSegments.clear()

        // copy keeps fields not listed, such as predictions.
        candidateState.value = candidateState.value.copy(
            candidates = emptyList(),
            comments = emptyList(),
            preedit = "",
            composition = "",
            isLoading = false,
            hasMoreCandidates = false,
            isDecomposed = false,
            rawInput = "",
            isEnglishComposing = false,
            corrections = emptyList(),
            candidateSources = emptyList(),
            isCandidatePageLoading = false,
        )

        uiState.value = uiState.value.copy(
            t9Segments = null,
            t9ActiveSegment = null,
        )
    }
}

internal fun ImeKeyRouter.clearCandidatesAndDelete() {
    service.predictionManager.invalidatePendingPredictions()
    // The whole candidate state is replaced by a fresh CandidateState, then a delete key press
    // goes to the editor.
    service.candidateState.value = CandidateState()
    service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
}

// Restores the text typed before a digit separator was guessed, if the guess is recent and still on screen.
internal fun ImeKeyRouter.undoDigitSeparatorGuess(): Boolean {
    val ic = service.currentInputConnection ?: return false
    val guess = service.digitSeparatorGuess
    val now = SystemClock.uptimeMillis()
    val undo = guess.undo ?: return false
    val shown = undo.shown
    // The guess is cleared before the checks, so a late or failed attempt still uses it up.
    guess.undo = null
    guess.pending = null
    // Example: with at 1000 and now 4500, 3500 exceeds 3000 and false is returned.
    if (now - undo.at > 3000L) return false
    // An exception from the editor becomes null, which fails the comparison.
    val before = runCatching { ic.getTextBeforeCursor(shown.length, 0)?.toString() }.getOrNull()
    if (before != shown) return false
    // Delete and commit share one batch so the editor sees a single change.
    ic.beginBatchEdit()
    try {
        ic.deleteSurroundingText(shown.length, 0)
        ic.commitText(undo.half, 1)
    } finally {
        ic.endBatchEdit()
    }
    return true
}

internal fun ImeKeyRouter.publishSelectionAndCollapse() {
    publishHardwareCandidateSelection()
    service.maybeCollapseCandidatePage()
}

internal fun ImeKeyRouter.clearPredictionsAndFocus() {
    service.predictionManager.invalidatePendingPredictions()
    // Only predictions are emptied; other candidate fields stay.
    service.candidateState.value = service.candidateState.value.copy(predictions = emptyList())
    hardwareNavigation.focus = null
    publishHardwareCandidateSelection()
}

internal fun ImeKeyRouter.republishHardwareCandidateSelection() {
    publishHardwareCandidateSelection()
}

internal fun ImeKeyRouter.publishSelectionAndRefresh() {
    publishHardwareCandidateSelection()
    service.updateUI()
}

internal fun ImeKeyRouter.currentHardwareCandidateSnapshot() =
    service.uiState.value.let { ui ->
        hardwareCandidateSnapshot(
            service.candidateState.value,
            ui.isAsciiMode || ui.inputProfile.typesLettersDirectly,
            service.predictionManager.latest.isPending,
        )
    }

internal fun ImeKeyRouter.idleEnter() {
    performIdleEnter()
}

internal fun ImeKeyRouter.clearCandidates() {
    service.predictionManager.invalidatePendingPredictions()
    service.candidateState.value = CandidateState()
}

internal fun ImeKeyRouter.resetHangul() {
    // Only composer state is reset; the editor text is left unchanged, unlike hangulBackspace.
    hangul.keys.clear()
    hangul.composing = ""
}

internal fun ImeKeyRouter.endComposingInputBox() {
    service.endComposingInputBox()
}
