package com.melrorio.xime.service

/** Ends a glide's preview: the candidate bar and the editor go back to the composition, and lookups under way are dropped. */
internal fun XimeInputMethodService.endGlidePreview() {
    glidePreviewSequence += 1L
    glideRimePreview.value = null
    glideEnglishPreview.value = null
    glideInputPreview.end()
}

/**
 * Holds the glide preview shown as the finger lifts: lookups still under way are dropped, and the
 * release finishes it by the returned handle. Null when none is shown.
 */
internal fun XimeInputMethodService.holdGlidePreview(): Long? {
    glidePreviewSequence += 1L
    return if (glideRimePreview.value != null || glideEnglishPreview.value != null) glidePreviewSequence else null
}

/**
 * Finishes the preview held as [handle] ([accepted]: its glide was typed and shown), unless a newer one
 * has started since.
 */
internal fun XimeInputMethodService.finishGlidePreview(handle: Long?, accepted: Boolean) {
    if (handle == null || handle != glidePreviewSequence) return
    // Accepted, the editor shows the glide's composition already: what the preview covered is not put back.
    if (accepted) glideInputPreview.run { owner = null; original = null; written = null }
    endGlidePreview()
}

/**
 * Shows the composition in the input box again after a glide's result went in, while [session] and
 * [schema] are still current; [snapshot] is the engine's pinyin edit state it went in with.
 */
internal fun XimeInputMethodService.showInlinePinyinCaret(snapshot: Array<String>?, session: Long, schema: String?) {
    if (snapshot == null || session != uiState.value.inputSessionId || schema != uiState.value.currentSchemaId) return
    sessionController.refreshInputBoxComposition()
}
