/*
 * Acts on a candidate-state snapshot from a space press; the English commit uses the snapshot's
 * highlighted candidate index.
 */
package com.melrorio.xime.service

internal fun ImeKeyRouter.selectSpaceSnapshotAssociation(state: CandidateState) {
    // Selects only when the live state passes hasSameSelectionSource and has identical association
    // candidates; otherwise nothing happens.
    if (
        hasSameSelectionSource(state, service.candidateState.value) &&
        state.associationCandidates == service.candidateState.value.associationCandidates
    ) {
        getFocusedT9AssociationIndex(state)?.let(::selectAssociation)
    }
}

internal fun ImeKeyRouter.commitSpaceSnapshotEnglish(state: CandidateState) =
    commitHeldCandidateEnglish(
        state,
        state.highlightedCandidateIndex,
        false
    )
