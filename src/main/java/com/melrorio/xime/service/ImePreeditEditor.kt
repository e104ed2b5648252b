/*
 * Decides whether an edit session still owns the shared Rime state and schedules edit work for it.
 * isOwnerCurrent checks a session against the service UI state, snapDoublePinyin moves a caret
 * onto double-pinyin boundaries, and enqueue picks either the T9 literal runner or the Rime job
 * queue.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.PinyinMultiTap
import com.melrorio.xime.rime.snapDoublePinyinCaret
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.ui.keyboard.isT9Schema

/** Own preedit and confirmed living text while using the shared Rime session. */
internal class ImePreeditEditor(val service: XimeInputMethodService) {
    val multiTap = PinyinMultiTap()
    var liveOwner: PinyinEditSession? = null
    var liveSession: PinyinEditSession? = null
    fun isOwnerCurrent(session: PinyinEditSession): Boolean {
        val state = service.uiState.value
        // A session is current only if its input session id and schema match and ASCII mode is
        // off. T9 sessions also need an equal right-candidate count and the digits of all partial
        // segments joined to equal protectedText; for example, ["a2", "3b"] gives "23".
        return state.inputSessionId == session.inputSessionId &&
            state.currentSchemaId == session.schemaId &&
            !state.isAsciiMode &&
            (!session.isT9 || (state.t9RightCandidateSelectedCount == session.t9SelectionCount.toLong() &&
                service.t9PartialSegments.joinToString("") { it.filter(Char::isDigit) } == session.protectedText))
    }

    fun snapDoublePinyin(session: PinyinEditSession, cursor: Int, length: Int): Int {
        // T9 and non-double-pinyin schemas return the caret unchanged.
        if (session.isT9 || InputProfiles.describe(session.schemaId).scheme !=
            InputScheme.DOUBLE_PINYIN
        ) return cursor
        val snapshot = service.rimeEngine.readPinyinEditSnapshot()
        // Reading text still pending after the already-confirmed part of the snapshot.
        val readings = snapshot.getOrNull(3).orEmpty().removePrefix(snapshot.getOrNull(4).orEmpty())
        return snapDoublePinyinCaret(
            session.text,
            session.protectedText.removePrefix(readings).trim(),
            DoublePinyinSchemes.find(session.schemaId),
            cursor,
            length
        )
    }

    fun enqueue(schemaId: String?, work: suspend () -> Unit) {
        // If the T9 callback is absent, the work falls through to the Rime job queue.
        if (schemaId != null && isT9Schema(schemaId)) service.keyboardCallbacks?.onT9RunLiteralInput?.let { running ->
            running(work)
            return
        }
        service.keyRouter.postRimeJob { work() }
    }
}
