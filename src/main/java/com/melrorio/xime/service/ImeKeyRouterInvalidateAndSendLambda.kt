/*
 * Suspending action that drops pending predictions and association candidates. It then sends the
 * captured key as a down/up pair through the current input connection.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterInvalidateAndSendLambda(
    private val router: ImeKeyRouter,
    private val event: KeyEvent
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        val service = router.service
        // Predictions are invalidated before the association list is cleared and before any key is
        // sent.
        service.predictionManager.invalidatePendingPredictions()
        val candidateState = service.candidateState
        candidateState.value = candidateState.value.copy(associationCandidates = emptyList())
        // Returns null when there is no input connection; otherwise it returns the result of
        // sending the ACTION_UP copy.
        return service.currentInputConnection?.let { ic ->
            ic.sendKeyEvent(event)
            ic.sendKeyEvent(KeyEvent.changeAction(event, KeyEvent.ACTION_UP))
        }
    }
}
