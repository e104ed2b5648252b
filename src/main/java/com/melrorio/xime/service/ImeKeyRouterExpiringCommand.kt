/*
 * Zero-argument command keyed by classId. Case 0 and any id above 1 check the service's
 * inputReadiness and the uiState session id, and throw CancellationException when the token is no
 * longer accepted or the session has changed. Case 1 forwards the token and sessionId to
 * T9InputController.commitInput.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.T9InputController
import java.util.concurrent.CancellationException

class ImeKeyRouterExpiringCommand(
    private val classId: Int,
    private val token: Long,
    private val sessionId: Long,
    private val target: Any
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val router = target as ImeKeyRouter
                val service = router.service
                if (!service.inputReadiness.accepts(token) ||
                    service.uiState.value.inputSessionId != sessionId
                ) {
                    throw CancellationException("Expired input command")
                }
            }

            1 -> (target as T9InputController).commitInput(token, sessionId)
            else -> {
                val service = target as XimeInputMethodService
                if (!service.inputReadiness.accepts(token) ||
                    service.uiState.value.inputSessionId != sessionId
                ) {
                    throw CancellationException("Expired direct editor action")
                }
            }
        }
    }
}
