/*
 * Suspending action that calls commitHeldCandidateEnglish with the captured state's highlighted
 * index and false, and returns its result.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterCommitEnglishLambda(
    private val router: ImeKeyRouter,
    private val state: CandidateState
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return router.commitHeldCandidateEnglish(state, state.highlightedCandidateIndex, false)
    }
}
