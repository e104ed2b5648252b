/*
 * Ties teardown of the preedit editor and the sentence editing state to the composable's lifetime:
 * on leaving composition it detaches the editor callbacks, cancels pending preedit work, then ends
 * any sentence drag and closes sentence editing.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinEditSession

@Composable
private fun KeyboardDisposeResult(callbacks: KeyboardCallbacks, pendingPreeditMoves: MutableList<Int>, preeditRequest: MutableIntState, preeditEditSession: MutableState<PinyinEditSession?>, sentenceDragRequest: MutableIntState, sentenceDragLoading: MutableState<Int?>, sentenceDragRange: MutableState<IntRange?>, sentenceDragOwner: MutableState<Long>, sentenceEdit: MutableState<Int?>, sentenceWords: MutableState<List<String>>, sentenceWordsCode: MutableState<String>, sentenceWordsSelection: MutableState<Int>, sentenceConfirmed: MutableState<Boolean>, sentenceOptions: MutableState<List<PinyinSegmentOption>>, sentenceSelected: MutableState<Int>, sentenceChoicesCode: MutableState<String?>, sentenceJustSelected: MutableState<Boolean>, sentenceRequest: MutableIntState, sentenceApplying: MutableState<Boolean>) {
    // Keyed on Unit, so the effect is set up once and its dispose block runs only when the
    // composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // Callbacks are cleared before the state below is reset, so they are detached by the
            // time that state changes.
            callbacks.onDismissPreeditEditor = null
            callbacks.onPreeditKeyInput = null
            callbacks.onSentenceHorizontalDelete = null
            callbacks.onPreeditCursorMove = null
            // Incrementing the counter means any request value captured earlier no longer matches
            // the current one.
            preeditRequest.intValue++
            pendingPreeditMoves.clear()
            // Skipped when no edit session is open.
            preeditEditSession.value?.invalidate()
            // The drag is ended before sentence editing is closed.
            endSentenceDrag(callbacks, sentenceDragRequest, sentenceDragLoading, sentenceDragRange, sentenceDragOwner)
            closeSentenceEdit(sentenceRequest, sentenceEdit, sentenceWords, sentenceWordsCode, sentenceWordsSelection, sentenceConfirmed, sentenceOptions, sentenceSelected, sentenceChoicesCode, sentenceJustSelected, sentenceApplying, callbacks)
        }
    }
}
