/*
 * Looks up at most 20 English associations in the caller's coroutine context, then publishes them
 * as candidates on the main dispatcher, where the stale-text check runs.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateEnglishAssociations(controller: ImeSessionController, pendingEnglish: String) {
    val associations = controller.service.predictionManager.getEnglishAssociations(pendingEnglish, 20)
    withContext(Dispatchers.Main) {
        val state = controller.service.candidateState.value
        // Skip stale results if the pending English text changed meanwhile.
        if (state.pendingEnglishText == pendingEnglish) {
            // copy keeps every other state field and replaces only the candidate list.
            controller.service.candidateState.value = state.copy(candidates = associations)
        }
    }
}
