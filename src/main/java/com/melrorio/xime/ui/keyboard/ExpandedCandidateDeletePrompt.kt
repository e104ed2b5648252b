package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardUiState

/** Opens the delete prompt for a long-pressed entry of the expanded candidate list. */
class ExpandedCandidateDeletePrompt(
    val expanded: Boolean,
    val liveCandidateState: State<CandidateState>,
    val candidateState: CandidateState,
    val onPrompt: (() -> Unit)?,
    val callbacks: KeyboardCallbacks,
    val uiState: KeyboardUiState,
    val preferences: KeyboardInputPreferences,
    val sentenceEditSession: MutableState<SentenceEditSession?>,
    val deletePending: MutableState<DeletePendingWord?>
) : (CandidateEntry) -> Unit {

    /**
     * Does nothing while a sentence edit session is open, while the list is collapsed, or until
     * the live state reports the expanded candidates as loaded.
     */
    override fun invoke(entry: CandidateEntry) {
        val globalIndex = entry.globalIndex
        val session = sentenceEditSession.value
        if (session == null && expanded && liveCandidateState.value.expandedCandidatesLoaded) {
            val state = candidateState
            // The index comes from the entry, but the text is read from the captured state; an
            // index outside that list gives null, and no prompt opens.
            val text = state.expandedCandidates.getOrNull(globalIndex)?.text
            if (!text.isNullOrEmpty()) {
                // The prompt callback runs only when there is text, and before the pending word is
                // set.
                onPrompt?.invoke()
                val isFirst = globalIndex == 0
                val inputProfile = uiState.inputProfile
                val sentenceDragEdit = preferences.sentenceDragEdit
                val parts = sentenceParts(callbacks, state, text, isFirst, inputProfile, sentenceDragEdit)
                // The reading is left at its default value.
                deletePending.value = DeletePendingWord(
                    text,
                    pin = pinChoice(callbacks, state, text),
                    parts = parts,
                    // Forgets by its place in the whole list, while the list is still the one held (KeyboardViewActions' branch 0).
                    onConfirm = { if (callbacks.isCandidateSnapshotCurrent(state)) callbacks.onGlobalCandidateDelete?.invoke(entry.globalIndex) }
                )
            }
        }
    }
}
