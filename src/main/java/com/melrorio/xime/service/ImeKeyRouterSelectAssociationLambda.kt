/*
 * Suspending action that passes the focused T9 association index, taken from a captured
 * CandidateState, to the router's selectAssociation, and ignores a stale capture.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterSelectAssociationLambda(
    private val state: CandidateState,
    private val router: ImeKeyRouter
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = router.service
        // Only select when the snapshot still matches the current candidate state.
        if (hasSameSelectionSource(state, service.candidateState.value)
                && state.associationCandidates == service.candidateState.value.associationCandidates) {
            // The index comes from the captured snapshot; when it is null, no association is
            // selected.
            getFocusedT9AssociationIndex(state)?.let { index ->
                router.selectAssociation(index)
            }
        }
    }
}
