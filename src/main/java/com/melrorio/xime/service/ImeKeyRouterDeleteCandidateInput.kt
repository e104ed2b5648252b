/*
 * Handles backspace for the candidate area, guarded by the input session id.
 */
package com.melrorio.xime.service

import android.view.KeyEvent

/**
 * 候选区退格：发送退格键事件让编辑器处理退格，然后清空候选相关状态。
 */
private fun ImeKeyRouter.deleteCandidateInput(owner: Long) {
    // An owner from an earlier session exits here, so no delete key is sent and the candidate
    // state is left untouched.
    if (owner != service.uiState.value.inputSessionId) return
    service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
    // copy() 只覆盖下列字段，其余字段保持原值。
    service.candidateState.value = service.candidateState.value.copy(
        candidates = emptyList(),
        segmentCandidates = emptyList(),
        partialInitialCandidates = emptyList(),
        currentFingerText = "",
        partialInitialMode = false,
        committedWords = emptyList(),
    )
}
