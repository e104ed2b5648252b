package com.melrorio.xime.ui.keyboard

/** What the candidate bar shows. */
sealed interface CandidateBarState {
    /** Nothing typed: the toolbar shows. */
    data object Idle : CandidateBarState

    /** Candidates for the code [inputText]; [highlightIndex] is the one space would take. */
    data class ChineseCandidates(
        val inputText: String,
        val candidates: List<String>,
        val highlightIndex: Int = 0,
        val hasMore: Boolean = false,
    ) : CandidateBarState

    /** Words that may follow what was just committed. */
    data class AssociationOnly(
        val associations: List<String>,
        val highlightIndex: Int = 0,
        val hasMore: Boolean = false,
    ) : CandidateBarState

    /** A fresh clipboard entry offered for pasting. */
    data class ClipboardDisplay(val text: String) : CandidateBarState
}
