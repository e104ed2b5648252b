/*
 * Recomputes the pending associations on the IO dispatcher after a deletion and republishes them
 * only when some remain.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除后的暂存联想处理：
 * 1. 在 IO 线程取移除后剩余的联想
 * 2. 剩余非空时切回编辑器刷新联想展示
 */
private suspend fun ImeKeyRouter.deleteSavedAssociations(
    newPending: String,
    owner: Long,
) {
    val remaining = withContext(Dispatchers.IO) {
        removedPendingAssociations(newPending)
    }
    // An empty result skips the editor call, so the association display is not refreshed.
    if (remaining.isEmpty()) return
    withEditor {
        saveAssociationsInEditor(this, owner, newPending, remaining)
    }
}
