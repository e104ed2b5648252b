/*
 * Clears the glide preview when the request still matches this session but Rime's candidate
 * revision has since moved on.
 */
package com.melrorio.xime.service

internal fun XimeInputMethodService.endStaleGlidePreview(
    selectionId: Long,
    inputSessionId: Long,
    candidateRevision: Long,
) {
    if (selectionId != glidePreviewSequence || inputSessionId != uiState.value.inputSessionId) return
    if (!rimeEngine.isCandidateRevisionCurrent(candidateRevision)) {
        glideRimePreview.value = null
        glideInputPreview.end()
    }
}
