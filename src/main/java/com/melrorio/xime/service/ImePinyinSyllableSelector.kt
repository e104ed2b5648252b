package com.melrorio.xime.service

import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.settings.InputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The syllables the composition's code may start with, for the candidate page's rail: read and
 * picked on the key queue; what comes back is handed on on the main thread while [isActive] holds.
 */
class ImePinyinSyllableSelector(val service: XimeInputMethodService) {
    /** The choices of the candidates of [revision], handed to [onChoices] while those are still shown. */
    suspend fun readChoices(isActive: () -> Boolean, revision: Long, layout: InputLayout, onChoices: (PinyinSyllableChoices) -> Unit) {
        val choices = service.rimeEngine.readPinyinSyllableChoices(revision, layout == InputLayout.MERGED14, isActive)
            ?.copy(inputSessionId = service.uiState.value.inputSessionId) ?: return
        withContext(Dispatchers.Main) {
            if (isActive() && service.candidateState.value.engineRevision == revision) onChoices(choices)
        }
    }

    /** Selects a pinyin syllable and hands the refreshed choices back on the main thread. */
    suspend fun pinyinSyllableSelect(
        isActive: () -> Boolean,
        state: PinyinSyllableChoices,
        index: Int,
        layout: InputLayout,
        onUpdate: (PinyinSyllableChoices?) -> Unit,
    ) {
        if (!isActive()) return
        val result = service.rimeEngine.selectPinyinSyllable(state, index, isActive)
        if (result != null) service.keyRouter.engineInput = result.inputText
        // The session id is copied from the caller's state so the refreshed choices stay tied to
        // the same input session.
        val refreshed = result?.let {
            service.rimeEngine.readPinyinSyllableChoices(it.engineRevision, layout == InputLayout.MERGED14, isActive)
                ?.copy(inputSessionId = state.inputSessionId)
        }
        // A null result hands back the unchanged choices; otherwise refreshed, which can itself be null.
        withContext(Dispatchers.Main) {
            if (result != null) service.keyRouter.showResult(result)
            if (isActive()) onUpdate(if (result == null) state else refreshed)
        }
    }
}
