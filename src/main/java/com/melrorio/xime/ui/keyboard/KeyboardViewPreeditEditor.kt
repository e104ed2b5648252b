/*
 * Runs an inline pinyin editor for the preedit: opening asks the host for a session, then installs
 * key, cursor and dismiss handlers that route into editPreedit or closePreeditEditor. A shared
 * request counter tags each open request, and any later bump makes that request's reply be
 * ignored. editPreedit sends each edit to the host and applies the result only while the same
 * session is still shown. closePreeditEditor clears the session, handlers, snapshot and pending
 * flag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.offsetAfterPreeditLetters
import com.melrorio.xime.viewmodel.KeyboardViewModel

internal fun openPreeditEditor(
    callbacks: KeyboardCallbacks,
    isPreeditEditorPending: MutableState<Boolean>,
    preeditEditorRequest: MutableIntState,
    originalComposition: MutableList<String>,
    candidateViewModel: KeyboardViewModel,
    pinyinEditSession: MutableState<PinyinEditSession?>,
    pinyinEditSnapshot: MutableState<String?>,
    letters: Int? = null,
) {
    val request = callbacks.onOpenPreeditEditor ?: return
    // While an earlier open request is still unanswered, a second open is ignored.
    if (isPreeditEditorPending.value) return
    isPreeditEditorPending.value = true
    // For example, the counter goes from 4 to 5 here; a close or an applied edit that raises it to
    // 6 before the reply comes makes the check below drop the reply.
    val requestId = ++preeditEditorRequest.intValue
    request { session: PinyinEditSession? ->
        // Ignore results of editor requests that were superseded or closed meanwhile.
        if (preeditEditorRequest.intValue != requestId) return@request
        isPreeditEditorPending.value = false
        pinyinEditSession.value = session
        if (session == null) return@request
        // The handlers are installed only when the host returned a session; a null reply just
        // clears the pending flag.
        candidateViewModel.setCandidatePageExpanded(false)
        callbacks.onPreeditKeyInput = { key: String ->
            editPreedit(callbacks, pinyinEditSession, pinyinEditSnapshot, preeditEditorRequest, key = key)
            true
        }
        // Cursor moves ("preedit_cursor:N", ":start", ":end") are edits of the session too.
        callbacks.onPreeditCursorMove = { move: String ->
            editPreedit(callbacks, pinyinEditSession, pinyinEditSnapshot, preeditEditorRequest, key = move)
            true
        }
        callbacks.onDismissPreeditEditor = {
            closePreeditEditor(callbacks, originalComposition, pinyinEditSession, pinyinEditSnapshot, isPreeditEditorPending, preeditEditorRequest)
        }
        // Opened by a tap: the caret goes after the letters before it.
        if (letters != null) {
            // This edit carries only a cursor offset, with no text or key.
            editPreedit(callbacks, pinyinEditSession, pinyinEditSnapshot, preeditEditorRequest, cursor = session.text.offsetAfterPreeditLetters(letters))
        }
    }
}

internal fun editPreedit(
    callbacks: KeyboardCallbacks,
    pinyinEditSession: MutableState<PinyinEditSession?>,
    pinyinEditSnapshot: MutableState<String?>,
    preeditEditorRequest: MutableIntState,
    text: String? = null,
    cursor: Int? = null,
    key: String? = null
) {
    // With no open session, or no onLivePreeditEdit handler, the edit is dropped.
    val session = pinyinEditSession.value ?: return
    callbacks.onLivePreeditEdit?.invoke(
        session,
        text,
        cursor,
        key
    ) { updated: PinyinEditSession? ->
        val shown = pinyinEditSession.value
        if (shown != null && shown.inputSessionId == session.inputSessionId && shown.rawInput == session.rawInput) {
            // Reached only if the editor is still the one this edit started from (an earlier
            // edit's result may have come in meanwhile); a result for a reopened or closed editor
            // is discarded.
            pinyinEditSession.value = updated
            pinyinEditSnapshot.value = null
            // This bump also voids any open request still waiting, which would otherwise replace
            // the edited session.
            preeditEditorRequest.intValue += 1
        }
    }
}

internal fun closePreeditEditor(
    callbacks: KeyboardCallbacks,
    originalComposition: MutableList<String>,
    pinyinEditSession: MutableState<PinyinEditSession?>,
    pinyinEditSnapshot: MutableState<String?>,
    isPreeditEditorPending: MutableState<Boolean>,
    preeditEditorRequest: MutableIntState
) {
    pinyinEditSession.value = null
    callbacks.onPreeditKeyInput = null
    callbacks.onPreeditCursorMove = null
    callbacks.onDismissPreeditEditor = null
    pinyinEditSnapshot.value = null
    isPreeditEditorPending.value = false
    originalComposition.clear()
    // Bumped last, so a reply to an open request made before the close is dropped.
    preeditEditorRequest.intValue += 1
}
