package com.melrorio.xime.clipboard

import kotlinx.coroutines.CoroutineScope

internal class ClipboardMoveToTop(
    private val manager: ClipboardManager,
    private val text: String,
    private val now: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Refresh the timestamp of the newest unpinned entry holding the same text
        val existing = manager._clipboardItems.value
            .filter { it.text == text && !it.isPinned }
            .maxByOrNull { it.timestamp }
        // With no unpinned match nothing is written; only the newest duplicate gets the new
        // timestamp, older ones keep theirs.
        if (existing != null) {
            manager.dao.updateTimestamp(existing.id, now)
        }
    }
}
