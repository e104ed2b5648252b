/*
 * Handles a tap on a hardware candidate, either forwarding it as an association pick or selecting
 * the candidate through the key router. Both paths drop the tap when the state captured at
 * composition no longer matches the service's current state.
 */
package com.melrorio.xime.service

internal class AssociationSelectLambda(
    private val presentation: HardwareCandidatePresentation,
    private val service: XimeInputMethodService,
    private val enabled: Boolean,
    private val inputState: InputUIState,
    private val state: CandidateState,
    private val offset: Int,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (presentation.association) {
            val current = service.candidateState.value
            // The tap counts as stale when a prediction is still pending while not enabled, when
            // the input session changed, or when the pending English text or the association list
            // differs from what was captured.
            val sessionChanged =
                (!enabled && service.predictionManager.latest.isPending) ||
                    inputState.inputSessionId != service.uiState.value.inputSessionId ||
                    state.pendingEnglishText != current.pendingEnglishText ||
                    state.associationCandidates != current.associationCandidates
            if (!sessionChanged) {
                service.keyboardCallbacks?.onAssociationSelect?.invoke(index)
            }
            return
        }

        val router = service.keyRouter
        if (hasSameSelectionSource(state, service.candidateState.value)) {
            // The index is relative to the shown row, and the captured offset makes it absolute;
            // for example, offset 9 and index 2 select candidate 11.
            router.selectCandidate(offset + index)
            router.postRimeJob("job") { router.refreshCandidates() }
        }
    }
}
