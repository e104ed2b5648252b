/*
 * Reads one queued composition from the engine, optionally rewrites its candidates, and applies it
 * on the main dispatcher only if the input session and engine revision are still current. The two
 * clipboard helpers update a single row by id and leave quick-send rows untouched.
 */
package com.melrorio.xime.service

import androidx.sqlite.SQLiteConnection
import com.melrorio.xime.rime.RimeComposition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun XimeInputMethodService.pollQueuedComposition(
    admission: Long,
    session: Long
) {
    val composition = rimeEngine.readQueuedComposition() ?: return
    val pinyin = composition.input
    val preedit = composition.preedit

    // The transform runs before the switch to the main dispatcher. The last argument is true when
    // there is no previous page. Empty input skips the transform, so the composition is applied
    // unchanged.
    val transform = if (pinyin.isNotEmpty()) {
        candidateTransform.transform(
            pinyin,
            preedit,
            composition.candidates.toList(),
            composition.isAsciiMode,
            !composition.hasPrevPage,
        )
    } else {
        null
    }

    withContext(Dispatchers.Main) { applyQueuedComposition(admission, session, composition, transform) }
}

// Drops the result if the input session or the engine revision changed while it was computed.
private fun XimeInputMethodService.applyQueuedComposition(
    admission: Long,
    session: Long,
    composition: RimeComposition,
    transform: CandidateTransformResult?
) {
    // These checks run on the main dispatcher, after the transform, so they catch any change made
    // meanwhile.
    if (!inputReadiness.accepts(admission) || uiState.value.inputSessionId != session ||
        !rimeEngine.isCandidateRevisionCurrent(composition.engineRevision)) {
        return
    }

    if (transform != null) {
        // Replaces the engine's candidates with the transformed list and passes the transform's
        // actions along.
        sessionController.applyComposition(
            composition.copy(candidates = transform.candidates.toTypedArray()),
            transform.actions
        )
    } else {
        sessionController.applyComposition(composition)
    }
}

internal fun saveClipboardText(
    conn: SQLiteConnection, text: String, searchKey: String, now: Long, id: Long
) {
    // Also resets consumed to 0.
    conn.prepare("UPDATE clipboard_entries SET text = ?, searchKey = ?, timestamp = ?, consumed = 0 WHERE id = ? AND isQuickSend = 0").use { stmt ->
        stmt.bindText(1, text)
        stmt.bindText(2, searchKey)
        stmt.bindLong(3, now)
        stmt.bindLong(4, id)
        stmt.step()
    }
}

/**
 * Unlike saveClipboardText, this clears searchKey.
 */
internal fun saveClipboardCode(
    conn: SQLiteConnection, text: String, code: String?, now: Long, id: Long
) {
    // A null code keeps the existing code.
    conn.prepare("UPDATE clipboard_entries SET text = ?, code = COALESCE(?, code), timestamp = ?, searchKey = '' WHERE id = ? AND isQuickSend = 0").use { stmt ->
        stmt.bindText(1, text)
        if (code == null) stmt.bindNull(2) else stmt.bindText(2, code)
        stmt.bindLong(3, now)
        stmt.bindLong(4, id)
        stmt.step()
    }
}
