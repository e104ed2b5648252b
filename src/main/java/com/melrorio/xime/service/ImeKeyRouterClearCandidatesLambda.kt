/*
 * Suspending action that wipes the candidate bar's composition. When the captured input state uses
 * a T9 schema, it also clears the T9 pinyin state and notifies the keyboard. The scope argument is
 * unused.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.isT9Schema
import kotlinx.coroutines.CoroutineScope

internal class ImeKeyRouterClearCandidatesLambda(
    private val router: ImeKeyRouter,
    private val state: InputUIState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = router.service
        val candidateState = service.candidateState
        val value = candidateState.value
        // copy keeps every other candidate field, and hasNext is set false together with the
        // emptied lists and strings.
        candidateState.value = value.copy(
                candidates = emptyList(),
                comments = emptyList(),
                preedit = "",
                inputText = "",
                hasNext = false,
                associationCandidates = emptyList())
        if (isT9Schema(state.currentSchemaId)) {
            // This is skipped when keyboardCallbacks or its onT9CompositionCleared handler is
            // null, and it runs before uiState changes.
            service.keyboardCallbacks?.onT9CompositionCleared?.invoke()
            val uiState = service.uiState
            // Only the two T9 composition fields are reset; everything else is kept.
            uiState.value = uiState.value.copy(
                    t9PinyinCandidates = null,
                    t9SelectedCandidatePinyin = null)
        }
    }
}
