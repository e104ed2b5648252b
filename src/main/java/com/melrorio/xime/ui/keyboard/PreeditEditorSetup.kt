/*
 * Installs the preedit editor callbacks on KeyboardCallbacks according to which edit session
 * exists when invoke runs. A sentence session takes precedence over a pinyin session.
 * onPreeditCursorMove checks state on every call, but the horizontal-delete, dismiss and key-input
 * callbacks are chosen once here, and the choice holds until invoke runs again. Sentence edits
 * push the new buffer and cursor through onUpdateCursor, and a result with rollbackFailed drops
 * the sentence session.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

// Installs the preedit editor callbacks for the active sentence or pinyin edit session
internal class PreeditEditorSetup(
    private val callbacks: KeyboardCallbacks,
    private val sentenceSession: MutableState<SentenceEditSession?>,
    private val uiState: KeyboardUiState,
    private val inputState: State<String>,
    private val candidates: List<String>,
    private val pinyinSession: MutableState<PinyinEditSession?>,
    private val composing: MutableState<String>,
    private val cursorIndex: MutableIntState,
    private val preeditVisible: MutableState<Boolean>,
    private val model: KeyboardViewModel,
    private val sentenceCursor: MutableState<Int>,
    private val sentenceSelection: MutableState<Int?>,
    private val sentenceAnchor: MutableState<Int?>,
    private val sentenceLength: MutableState<Int>,
    private val editText: MutableState<String>,
    private val editFlag: MutableState<Boolean>,
    private val editBuffer: MutableState<String?>,
    private val editMode: MutableState<*>,
    private val editPosition: MutableIntState,
    private val editTarget: MutableState<*>,
    private val editSource: MutableState<*>,
    private val context: Context,
    private val editAction1: MutableState<String?>,
    private val editAction2: MutableState<String?>,
    private val editAction3: MutableState<String?>
) : () -> Unit {
    /**
     * Captures the sessions only to choose which lambdas to install; each installed lambda reads
     * the session again when it is called.
     */
    override fun invoke() {

        callbacks.onSentenceHorizontalDelete =
            if (sentenceSession.value != null) {
                // Moves the cursor first and deletes at the new position; e.g. cursor 4 with delta
                // -1 deletes at 3. The buffer is pushed only when deletePinyinAtCursor returns
                // true.
                horizontalDelete@{ delta ->
                    val session = sentenceSession.value ?: return@horizontalDelete
                    val cursor = session.cursorPosition
                    session.moveCursor(cursor + delta)
                    val deleteRange = session.deletePinyinAtCursor()
                    if (deleteRange) {
                        val result = callbacks.onUpdateCursor?.invoke(session.buffer, session.cursorPosition)
                        if (result?.rollbackFailed == true) { sentenceSession.value = null }
                    }
                }
            } else {
                null
            }
        callbacks.onPreeditCursorMove = cursorMove@{ delta ->
            when {
                // With input and candidates present, horizontal moves page the candidates instead:
                // positive delta goes forward, negative goes back, and zero does nothing.
                inputState.value.isNotEmpty() && candidates.isNotEmpty() -> {
                    val notNull = callbacks.onNavigatePage
                    if (delta > 0) {
                        notNull?.invoke(true)
                    } else if (delta < 0) {
                        notNull?.invoke(false)
                    }
                }
                sentenceSession.value != null -> {
                    val session = sentenceSession.value ?: return@cursorMove
                    // The sum is passed unclamped; moveCursor gets it even when it falls outside
                    // the buffer.
                    val newPosition = session.cursorPosition + delta
                    session.moveCursor(newPosition)
                    callbacks.onUpdateCursor?.invoke(session.buffer, session.cursorPosition)
                }
                pinyinSession.value != null -> {
                    val session = pinyinSession.value ?: return@cursorMove
                    val newPosition = session.cursorPosition + delta
                    session.moveCursor(newPosition)
                    // A pinyin session reports its pinyin string where a sentence session reports
                    // its buffer.
                    callbacks.onUpdateCursor?.invoke(session.pinyin, session.cursorPosition)
                }
            }
        }
        callbacks.onDismissPreeditEditor =
            if (sentenceSession.value != null) { { sentenceSession.value?.clear()
                        val function = callbacks.onUpdateCursor
                        function?.invoke("", 0)
                        function?.invoke("", 0)
                        model.closePanel()
                    } }
            else if (pinyinSession.value != null || preeditVisible.value) {
                { callbacks.onUpdateCursor?.invoke("", 0) }
            } else {
                null
            }
        callbacks.onPreeditKeyInput =
            if (sentenceSession.value != null) {
                keyInput@{ input ->
                    val session = sentenceSession.value ?: return@keyInput
                    when (input) {
                        "enter" -> {
                            // Enter uses the tracked sentenceCursor rather than the session's own
                            // cursor; on success nothing further happens.
                            val result = callbacks.onUpdateCursor?.invoke(session.buffer, sentenceCursor.value)
                            val shouldUpdate = result?.rollbackFailed == true
                            if (shouldUpdate) { sentenceSession.value = null
                                val shouldClear = result?.clearPanel == true
                                if (shouldClear) { model.closePanel() }
                                else { callbacks.onUpdateCursor?.invoke("", 0) }
                            }
                        }
                        "symbol" -> {
                            model.showOverlay(
                                OverlayRoute.Symbol,
                            )
                        }
                        else -> {
                            // The token text is inserted at the session cursor; after a failed
                            // rollback the panel closes only when clearPanel is set.
                            session.insert(preeditTokenText(input))
                            val result = callbacks.onUpdateCursor?.invoke(session.buffer, session.cursorPosition)
                            if (result?.rollbackFailed == true) { sentenceSession.value = null
                                if (result.clearPanel) { model.closePanel() }
                            }
                        }
                    }
                }
            } else if (pinyinSession.value != null) {
                        { input -> KeyboardViewHandlePreeditKey(uiState, pinyinSession, callbacks, candidates, composing, cursorIndex, preeditVisible,input) }
                    } else {
                        // With neither session present, preedit key input is left unhandled.
                        null
                    }
    }
}
