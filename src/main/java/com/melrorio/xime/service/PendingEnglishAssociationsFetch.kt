/*
 * Fetches English associations for pending text, then applies them inside withEditor. The setters
 * discard results if the pending text changed during the suspend, and the IfTyping variant also
 * requires letter typing.
 */
package com.melrorio.xime.service

internal suspend fun ImeKeyRouter.fetchPendingEnglishCandidates(pendingEnglish: String) {
    val candidates = service.predictionManager.getEnglishAssociations(pendingEnglish, 20)
    withEditor {
        setPendingEnglishCandidates(pendingEnglish, candidates)
    }
}

internal suspend fun ImeKeyRouter.fetchPendingEnglishCandidatesIfTyping(pendingEnglish: String) {
    val candidates = service.predictionManager.getEnglishAssociations(
        pendingEnglish,
        20
    )
    withEditor {
        setPendingEnglishCandidatesIfTyping(pendingEnglish, candidates)
    }
}
