/*
 * Applies one preedit edit request to the live pinyin session: a caret move, a key insert or
 * delete, a whole replacement, a T9 digit or a merged 14-key group tap. editPreedit works out the
 * new text and caret. Under the engine lock, editCandidateBar writes them into the RIME engine,
 * and on the main thread editBlock refreshes the UI and replies with the new session. The editor's
 * liveOwner and liveSession are shared state, and each stage rechecks that the owner is still
 * current. A stale owner or a missing engine result replies with a PinyinEditDisplay status
 * instead of a session.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.MergedLetterInput
import com.melrorio.xime.rime.PinyinEditBuffer
import com.melrorio.xime.rime.PinyinEditDisplay
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.rime.editOffset
import com.melrorio.xime.rime.merged14Groups
import com.melrorio.xime.rime.merged14KeysOf
import com.melrorio.xime.rime.merged14TapDisplay
import com.melrorio.xime.rime.merged14TapKey
import com.melrorio.xime.rime.offsetAfterPreeditLetters
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfiles
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Branches are tried in a fixed order: T9 route, group tap, replacement, cursor command, delete,
 * any other key; merged14Input is edited at the same positions as text so the two stay aligned.
 */
internal suspend fun editPreedit(
    editor: ImePreeditEditor,
    owner: PinyinEditSession,
    selection: Int?,
    key: String?,
    replacement: String?,
    eventTime: Long,
    reply: (Any?) -> Unit
) {
    val liveSession = editor.liveSession
    val service = editor.service
    // A replaced or ended owner, or no current session, replies STALE before anything reaches the
    // engine.
    if (editor.liveOwner !== owner
        || !owner.isActive
        || liveSession == null
        || !editor.isOwnerCurrent(liveSession)
    ) {
        withContext(Dispatchers.Main) {
            editReply(reply, PinyinEditDisplay.STATUS_STALE)
        }
        return
    }

    var text = liveSession.text
    // The caret comes from the selection, else from the session, clamped to the text: selection 12
    // on "nihao" gives 5.
    var caret = (selection ?: liveSession.caret).coerceIn(0, text.length)
    if (selection != null && key == null && replacement == null) caret = editor.snapDoublePinyin(liveSession, caret, 0)
    val merged14 = !liveSession.isT9 &&
        InputProfiles.describe(liveSession.schemaId, null, null).layout == InputLayout.MERGED14
    // merged14Input holds the key codes behind text, taken from the engine's expected input after
    // the protected part, or text itself when no codes match; null outside merged 14-key, so every
    // later ?.let update is skipped.
    var merged14Input = if (merged14) {
        val imePart = liveSession.expectedInput.drop(liveSession.protectedInput.length)
        merged14KeysOf(text, imePart) ?: text
    } else null
    // 按组键：合并 14 键布局下 key 属于字母组
    val mergedKey = merged14 && key != null && MergedLetterInput.isGroup(key, merged = true)
    // 用组符第一字符查找对应的字母组
    val specialKey = if (InputProfiles.describe(liveSession.schemaId, null, null).layout == InputLayout.MERGED14 &&
        key != null && key.length == 1)
        merged14Groups.firstOrNull { it.first().toString() == key } else null
    // T9 单键编辑：数字键 2-9，或光标前仍有字母时的删除
    val t9Route = liveSession.isT9 && replacement == null && selection == null &&
        ((key != null && key.length == 1 && key[0] in '2'..'9') ||
            (key == "delete" && text.take(caret).any { it != '\'' }))
    // 非组符输入、整体替换或选区编辑时重置连敲状态
    if (specialKey == null || replacement != null || selection != null) editor.multiTap.reset()
    if (t9Route) {
        // The whole text is rebuilt as keypad digits with separators removed: "ni'hao" becomes
        // "64426".
        val digits = text.filter { it != '\'' }.map { ch ->
            when (ch) {
                in 'a'..'c' -> '2'
                in 'd'..'f' -> '3'
                in 'g'..'i' -> '4'
                in 'j'..'l' -> '5'
                in 'm'..'o' -> '6'
                in 'p'..'s' -> '7'
                in 't'..'v' -> '8'
                in 'w'..'z' -> '9'
                else -> ch
            }
        }.joinToString("")
        // prefix counts the letters before the caret, so it is the caret in the digit string; a T9
        // delete only routes here when such a letter exists, so prefix - 1 is never negative. With
        // caret 3 in "ni'hao", prefix is 2, and key "4" gives "64" + "4" + "426" with caret 3.
        val prefix = text.take(caret).count { it != '\'' }
        if (key == "delete") {
            text = digits.removeRange(prefix - 1, prefix)
            caret = prefix - 1
        } else {
            text = digits.take(prefix) + key + digits.drop(prefix)
            caret = prefix + 1
        }
    } else if (specialKey != null && replacement == null && selection == null) {
        // press returns the new text and caret, with the tapped letter at mc - 1; that letter
        // replaces merged14Input from mc - 1 up to the old caret, so a new tap inserts it and a
        // repeat tap overwrites the letter before the caret.
        val (ms, mc) = editor.multiTap.press(text, caret, specialKey, eventTime)
        merged14Input = merged14Input?.let {
            it.take(mc - 1) + ms[mc - 1] + it.drop(caret)
        }
        text = ms
        caret = mc
    } else if (replacement != null) {
        // The replacement is normalized by the schema's case, semicolon and stroke rules,
        // merged14Input becomes that same text, and the caret goes to the end.
        val normalized = if (liveSession.isT9) PinyinEditBuffer.normalizedT9(replacement)
            else PinyinEditBuffer.normalized(replacement, PinyinEditBuffer.keepsCase(liveSession.schemaId),
                PinyinEditBuffer.keepsSemicolon(liveSession.schemaId), PinyinEditBuffer.isStrokeCode(liveSession.schemaId))
        text = normalized
        merged14Input = merged14Input?.let { normalized }
        caret = text.length
    } else if (key != null && key.startsWith("preedit_cursor:")) {
        // "preedit_cursor:letters:3" leaves "letters:3"; a failed number parse or offset lookup
        // keeps the current caret, and a plain non-numeric target is read as delta 0.
        val target = key.substringAfter(":", key)
        caret = when {
            target == "start" -> 0
            target == "end" -> text.length
            target.startsWith("letters:") -> {
                val shown = shownPreedit(service.candidateState.value, service.uiState.value.inputProfile)
                target.removePrefix("letters:").toIntOrNull()?.let { n ->
                    val offset = shown.offsetAfterPreeditLetters(n)
                    editOffset(liveSession, shown, offset)?.let {
                        editor.snapDoublePinyin(liveSession, it.coerceIn(0, text.length), 0)
                    } ?: caret
                } ?: caret
            }
            target.startsWith("inline:") -> {
                val shown = service.inlineComposition.text
                    ?: shownPreedit(service.candidateState.value, service.uiState.value.inputProfile)
                target.removePrefix("inline:").toIntOrNull()?.let {
                    editOffset(liveSession, shown, it)?.let { offset ->
                        editor.snapDoublePinyin(liveSession, offset, 0)
                    } ?: caret
                } ?: caret
            }
            else -> (target.toIntOrNull() ?: 0).let { delta ->
                editor.snapDoublePinyin(liveSession, (caret + delta).coerceIn(0, text.length), delta.coerceIn(-1, 1))
            }
        }
    } else if (key == "delete") {
        // One character before the caret goes from both text and merged14Input; at caret 0 with
        // converted text present nothing is removed, but the engine is still updated.
        if (caret > 0) {
            text = text.removeRange(caret - 1, caret)
            merged14Input = merged14Input?.removeRange(caret - 1, caret)
            caret -= 1
        } else if (!liveSession.isT9 && liveSession.protectedInput.isEmpty()) {
            withContext(Dispatchers.Main) { deleteFallback(owner, editor, liveSession, reply) }
            return
        }
    } else if (key != null) {
        // T9 按 1 输入隔音符 '
        val symbol = when {
            // T9 key "1" types the syllable separator, a group key types its display letter, and
            // other keys are lowercased unless the schema keeps case.
            liveSession.isT9 && key == "1" -> "'"
            mergedKey -> merged14TapDisplay(key)
            PinyinEditBuffer.keepsCase(liveSession.schemaId) -> key
            else -> key.lowercase()
        }
        // 组键在 merged14Input 中写入对应的按键码
        val codeKey = if (mergedKey) merged14TapKey(key) else symbol
        merged14Input = merged14Input?.let { it.take(caret) + codeKey + it.drop(caret) }
        text = text.take(caret) + symbol + text.drop(caret)
        caret += symbol.length
    }
    // Any text change, except in stroke-code schemas, merges separators and, without kept case,
    // drops leading ones; merged14Input gets the same passes with the same caret, keeping only its
    // string.
    if (text != liveSession.text && !PinyinEditBuffer.isStrokeCode(liveSession.schemaId)) {
        val (merged, mergedCaret) = PinyinEditBuffer.mergeSeparators(text, caret)
        merged14Input = merged14Input?.let { PinyinEditBuffer.mergeSeparators(it, caret).first }
        text = merged
        caret = mergedCaret
        if (!PinyinEditBuffer.keepsCase(liveSession.schemaId)) {
            val (dropped, droppedCaret) = PinyinEditBuffer.dropLeadingSeparators(text, caret)
            merged14Input = merged14Input?.let { PinyinEditBuffer.dropLeadingSeparators(it, caret).first }
            text = dropped
            caret = droppedCaret
        }
    }
    val rime = service.rimeEngine
    // changed decides whether the engine's input is rewritten; the caret is set either way.
    val changed = text != liveSession.text
    val result = rime.editPinyinAndReadState {
        editCandidateBar(rime, owner, liveSession, text, caret, merged14Input ?: text, changed)
    }
    // A null result means the owner ended inside the lock or setCaret produced no state.
    if (result == null) {
        withContext(Dispatchers.Main) {
            editReply(reply, PinyinEditDisplay.STATUS_RIME_UNAVAILABLE)
        }
        return
    }
    // Enter, space and delete read the engine's input from the key router.
    service.keyRouter.engineInput = result.inputText
    // T9 text is shown in the display form built from the digits and the engine's preedit minus
    // the protected text, with the caret mapped into it.
    if (t9Route) {
        val display = PinyinEditDisplay(
            raw = text,
            surface = result.preeditText.removePrefix(liveSession.protectedText).trim(),
            t9Context = true
        )
        caret = display.displayOffset(caret)
        text = display.text
    }
    // The new session is stored before the main-thread step, with the engine's remaining T9
    // digits.
    val observed = liveSession.copy(
        text = text,
        caret = caret,
        inputText = result.inputText,
        t9Digits = if (liveSession.isT9) rime.t9GetRemainingDigits() else ""
    )
    editor.liveSession = observed
    withContext(Dispatchers.Main) {
        editBlock(owner, editor, liveSession, result, changed, key, observed, reply)
    }
}

/**
 * Runs on the main thread and rechecks the owner against the pre-edit session, since the session
 * can change between the engine step and this dispatch; partial is the changed flag, and the
 * inline caret is redrawn for every edit except inline cursor commands.
 */
internal fun editBlock(
    owner: PinyinEditSession,
    editor: ImePreeditEditor,
    session: PinyinEditSession,
    result: RimeProcessResult,
    partial: Boolean,
    controlledInput: String?,
    snapped: PinyinEditSession,
    reply: (PinyinEditSession?) -> Unit,
) {
    if (!owner.isActive || !editor.isOwnerCurrent(session)) return
    val service = editor.service
    if (session.isT9) service.keyboardCallbacks?.onT9RefreshAfterPreeditEdit?.invoke()
    service.sessionController.updateUIWithResult(result, partial = partial)
    if (controlledInput == null || !controlledInput.startsWith("preedit_cursor:inline:")) {
        service.showInlineEditCaret(snapped)
    }
    reply(snapped)
}

/** Replies [status] (a [PinyinEditDisplay] status) in place of a session: the edit did not happen. */
private fun editReply(reply: (Any?) -> Unit, status: Int) = reply(status)

/**
 * A delete with nothing before the caret and nothing converted: the character before the
 * composition goes, in the editor, and the session stays as it is. Main thread.
 */
private fun deleteFallback(owner: PinyinEditSession, editor: ImePreeditEditor, session: PinyinEditSession, reply: (Any?) -> Unit) {
    if (editor.liveOwner !== owner) return editReply(reply, PinyinEditDisplay.STATUS_STALE)
    editor.service.deleteBackward()
    reply(session)
}

/** Runs [edit] under the engine's lock, so no key lands between the edit and the state it reads. */
private inline fun RimeEngine.editPinyinAndReadState(edit: () -> RimeProcessResult?): RimeProcessResult? =
    RimeEngine.rimeLock.withLock { edit() }

/**
 * Puts [input] (the edited [text] as keys) after the session's converted part into the engine when
 * it [changed], and the engine's caret at [caret]; the state it shows then. Null once [owner] ended.
 */
private fun editCandidateBar(
    rime: RimeEngine,
    owner: PinyinEditSession,
    session: PinyinEditSession,
    text: String,
    caret: Int,
    input: String,
    changed: Boolean,
): RimeProcessResult? {
    // Checked inside the lock, so an owner that ends before this point never reaches the engine.
    if (!owner.isActive) return null
    if (changed) rime.setInput(session.protectedInput + input)
    // The engine caret sits after the protected input, at the display caret mapped into input's
    // raw offsets.
    return rime.setCaret(session.protectedInput.length + PinyinEditDisplay(input, text).rawOffset(caret))
}
