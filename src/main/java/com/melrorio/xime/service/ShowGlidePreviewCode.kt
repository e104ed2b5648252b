/*
 * Looks up a glide preview, reshapes it for display, and switches to Dispatchers.Main only for the
 * helpers that recheck freshness and touch the UI.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.rime.editablePreeditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the Rime preview for a glide code and publishes it on the main thread
 * if the selection is still current; otherwise clears a stale preview.
 */
internal suspend fun XimeInputMethodService.showGlidePreviewCode(
    selectionId: Long,
    glideCode: String,
    candidateRevision: Long,
    inputSessionId: Long,
) {
    // This early check skips the Rime lookup for a selection already replaced by a newer glide.
    if (selectionId != glidePreviewSequence) return
    val previewResult =
        rimeEngine.glidePreview(glideCode, candidateRevision) ?: run {
            withContext(Dispatchers.Main) {
                endStaleGlidePreview(selectionId, inputSessionId, candidateRevision)
            }
            return
        }
    // The candidate transform may swap in a new candidate list; without one, the engine result is
    // used as is.
    val displayResult =
        candidateTransform
            .transformFor(previewResult)
            ?.let { result ->
                previewResult.copy(candidates = result.candidates.toTypedArray())
            }
            ?: previewResult
    // Preedit is rewritten for the current schema and ASCII mode so the inline preview matches
    // editable text.
    val editablePreview: RimeProcessResult =
        displayResult
            .copy(
                preeditText =
                    editablePreeditText(
                        composition =
                            displayResult.preeditText,
                        schemaId =
                            uiState.value.currentSchemaId,
                        ascii =
                            displayResult.isAsciiMode,
                    ),
            )
    withContext(Dispatchers.Main) {
        showGlidePreview(
            selectionId,
            inputSessionId,
            candidateRevision,
            editablePreview,
        )
    }
}
