package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.State
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.highlightedCandidateIndex
import com.melrorio.xime.service.highlightedT9Reading
import com.melrorio.xime.service.usesT9CandidateNavigation
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.viewmodel.KeyboardUiState
import java.util.Locale

/** Whether the candidate bar is currently driven by T9 candidate navigation. */
internal fun t9CandidateNavigationActive(
    candidateState: State<CandidateState>,
    uiState: KeyboardUiState,
): () -> Boolean = {
    usesT9CandidateNavigation(candidateState.value, uiState.inputProfile)
}

/**
 * First non-empty syllable (lower-cased) of the highlighted candidate's T9 reading, or null unless
 * the T9 layout is composing and a candidate other than the first one is highlighted.
 */
internal fun highlightedT9Syllable(
    candidateState: State<CandidateState>,
    uiState: KeyboardUiState,
): () -> String? = {
    val candidate = candidateState.value
    val inputProfile = uiState.inputProfile
    var syllable: String? = null
    if (inputProfile.layout.kind == LayoutKind.T9 &&
        usesT9CandidateNavigation(candidate, inputProfile) &&
        candidate.isComposing &&
        candidate.highlightedCandidateIndex != 0
    ) {
        // A null reading leaves the result null.
        val reading = highlightedT9Reading(candidate)
        if (reading != null) {
            // The reading is split on spaces and apostrophes, and empty pieces are skipped. For
            // example, "Ni'hao" gives "ni". Locale.ROOT keeps the lowercasing the same on every
            // device locale.
            syllable = reading.split(' ', '\'')
                .firstOrNull { it.isNotEmpty() }
                ?.lowercase(Locale.ROOT)
        }
    }
    syllable
}
