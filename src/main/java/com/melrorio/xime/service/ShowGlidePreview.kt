/*
 * Publishes a glide preview once the selection, session and candidate revision all check out as
 * current.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.SettingsPreferences

internal fun XimeInputMethodService.showGlidePreview(
    selectionId: Long,
    inputSessionId: Long,
    candidateRevision: Long,
    glideResult: RimeProcessResult,
) {
    if (selectionId != glidePreviewSequence || inputSessionId != uiState.value.inputSessionId) return
    if (!rimeEngine.isCandidateRevisionCurrent(candidateRevision)) return
    glideRimePreview.value = glideResult
    // Floating mode counts as the candidate bar, so only a docked layout set to input box shows
    // the inline preview; any other location ends it.
    val floatTextVisible =
        (if (uiState.value.isFloatingMode) "candidate_bar" else SettingsPreferences.getInputTextLocation(this)) == "input_box"
    if (floatTextVisible) {
        glideInputPreview.show(glideResult.preeditText, inputSessionId, true)
    } else {
        glideInputPreview.end()
    }
}
