package com.melrorio.xime.service

/**
 * Tells whether a candidate request is still current: the input readiness still accepts it,
 * the input session has not changed, the candidate strip is expanded or extended, and the
 * engine revision still matches.
 */
internal class CandidateSessionCheck(
    private val service: XimeInputMethodService,
    private val readinessId: Long,
    private val sessionId: Long,
    private val state: CandidateState,
) : () -> Boolean {
    /**
     * Each check returns false as soon as one condition fails, so the later state reads happen
     * only while the earlier ones still hold.
     */
    override fun invoke(): Boolean {
        if (!service.inputReadiness.accepts(readinessId)) return false
        if (service.uiState.value.inputSessionId != sessionId) return false
        val stripInUse =
            service.keyboardViewModel.candidatePageExpanded.value ||
                service.keyboardViewModel.candidateStripExtended.value
        // Neither an expanded page nor an extended strip means nothing shows the candidates, so
        // the request is stale.
        if (!stripInUse) return false
        // A newer engine revision means the candidates were recomputed after this request was
        // made.
        return service.candidateState.value.engineRevision == state.engineRevision
    }
}
