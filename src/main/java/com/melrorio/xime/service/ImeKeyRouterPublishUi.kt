/*
 * Gates UI writes behind two checks, readiness admission and a match with the current editor
 * session, and records latency probe steps around each write.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.withContext

/** UI 发布闸门：只允许当前 admitted 且属于当前输入会话的事件写入界面状态。 */
private suspend fun ImeKeyRouter.publishUi(
    owner: InputCommandOwner,
    block: suspend () -> Unit,
) {
    if (service.inputReadiness.accepts(owner.admission)) {
        val currentOwner = service.uiState.value.inputSessionId
        if (currentOwner == owner.editor) {
            KeyLatencyProbe.advanceAll(3, 4, 3)
            // block runs in the owner's context, and the caller suspends until it finishes.
            withContext(owner.context()) { block() }
            KeyLatencyProbe.advanceAll(4, 5, 4)
        }
    }
}
