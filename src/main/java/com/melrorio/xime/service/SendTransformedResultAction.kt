/*
 * Applies an engine result to the candidate UI only while its engine revision is still current, so
 * a stale result is dropped without any visible change. When it is current, run optionally clears
 * association candidates, shows the transformed candidates and actions or the raw result, shows
 * the inline pinyin caret from the snapshot, and finally invokes the callback.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

/**
 * 候选修订仍有效时：按需清除联想，应用变换后的候选与操作，显示行内拼音光标，最后执行回调。
 */
class SendTransformedResultAction(
    private val router: ImeKeyRouter,
    private val result: RimeProcessResult,
    private val clearPreviousAssociation: Boolean,
    private val transformed: CandidateTransformResult?,
    private val caretSnapshot: Array<String>?,
    private val state: InputUIState,
    private val afterUpdate: (suspend () -> Unit)?
) {
    suspend fun run() {
        val s = router.service
        // Returning here skips every later step, so afterUpdate never runs for a stale result.
        if (!s.rimeEngine.isCandidateRevisionCurrent(result.engineRevision)) return
        if (clearPreviousAssociation) {
            s.candidateState.value = s.candidateState.value.copy(associationCandidates = emptyList())
        }
        val sessionController = s.sessionController
        // Only the candidate array is replaced; copy keeps every other field of the engine result.
        val resultToShow = transformed?.let { t ->
            result.copy(candidates = t.candidates.toTypedArray())
        } ?: result
        sessionController.updateUIWithResult(resultToShow, transformed?.actions ?: emptyList())
        caretSnapshot?.let {
            s.showInlinePinyinCaret(
                it,
                state.inputSessionId,
                state.currentSchemaId
            )
        }
        afterUpdate?.invoke()
    }
}
