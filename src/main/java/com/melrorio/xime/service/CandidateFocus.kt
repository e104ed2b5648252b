package com.melrorio.xime.service

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.LayoutKind

data class CandidateFocus(
    val index: Int,
    val revision: Long,
    val input: String,
    val words: List<String>,
    val comments: List<String>,
    val actions: List<CandidateAction>,
    val composing: Boolean,
) {
    /**
     * True only if every field still agrees with state; non-composing words compare to association
     * candidates, and showing recent clipboard never matches.
     */
    internal fun matches(state: CandidateState): Boolean =
        composing == state.isComposing &&
            !state.isShowingRecentClipboard &&
            revision == state.engineRevision &&
            input == state.inputText &&
            words == (if (state.isComposing) state.candidates else state.associationCandidates) &&
            comments == state.comments &&
            actions == state.candidateActions
}

/** The candidate the focus holds for this state: its index while the focus was taken from these candidates, else 0. */
val CandidateState.highlightedCandidateIndex: Int
    get() = XimeInputMethodService.instance?.candidateFocus?.value?.takeIf { it.matches(this) }?.index ?: 0

/** The association the focus holds for [state] (moved along the associations shown), or null. */
internal fun getFocusedT9AssociationIndex(state: CandidateState): Int? =
    XimeInputMethodService.instance?.candidateFocus?.value?.takeIf { !it.composing && it.matches(state) }?.index

/** Whether the bar's arrows and the zero key move a highlight: the Chinese nine-key pad with candidates (or associations) shown. */
fun usesT9CandidateNavigation(state: CandidateState, profile: InputProfile): Boolean =
    profile.layout.kind == LayoutKind.T9 && profile.language == InputLanguage.CHINESE &&
        (if (state.isComposing) state.candidates else state.associationCandidates).isNotEmpty()

/** The reading (comment) of the highlighted candidate, or null when it has none. */
fun highlightedT9Reading(state: CandidateState): String? =
    state.comments.getOrNull(state.highlightedCandidateIndex)?.takeIf { it.isNotBlank() }
