package com.melrorio.xime.service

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
