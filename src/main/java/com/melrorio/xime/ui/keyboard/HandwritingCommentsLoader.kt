/*
 * Asks the shared engine for codes of the current handwriting candidates under the current schema,
 * reading both only when invoked; entries may be null.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.viewmodel.KeyboardUiState

private class HandwritingCommentsLoader(private val state: KeyboardUiState, private val handwritingCandidates: MutableState<List<String>>) {
    suspend operator fun invoke(): List<String?> = RimeEngine.instance.currentSchemeCodes(
        state.currentSchemaId,
        handwritingCandidates.value,
    )
}
