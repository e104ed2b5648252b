/*
 * Handles the result of a sentence edit for one SentenceEditSession. It acts only while that
 * session is still the current one, and then clears the editing flag. If the edit was applied, it
 * closes the sentence edit through closeSentenceEdit and collapses the candidate page; otherwise
 * it shows a short toast asking the user to retry.
 */
package com.melrorio.xime.ocr

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.closeSentenceEdit
import com.melrorio.xime.viewmodel.KeyboardViewModel

internal class OcrSentenceEditCallback(
    private val session: SentenceEditSession,
    private val model: KeyboardViewModel,
    private val context: Context,
    private val sentenceSession: MutableState<SentenceEditSession?>,
    private val editing: MutableState<Boolean>,
    private val callbacks: KeyboardCallbacks,
    private val inputText: MutableState<String>,
    private val inputValue: MutableState<String>,
    private val isConfirmed: MutableState<Boolean>,
    private val choiceOptions: MutableState<Array<String>>,
    private val choiceSize: MutableState<Int>,
    private val candidatePage: MutableState<CandidatePage>,
    private val phase: MutableState<SymbolPhase?>,
    private val editor: MutableState<KeyboardSessionEditor?>,
    private val toolIndex: MutableIntState
) : (Boolean) -> Unit {
    override fun invoke(applied: Boolean) {
        // 仅当编辑会话未被替换时处理结果
        if (sentenceSession.value === session) {
            editing.value = false
            if (applied) {
                // Receives all of the keyboard session state at once; the candidate page is
                // collapsed only after this returns.
                closeSentenceEdit(
                    toolIndex,
                    sentenceSession,
                    inputText,
                    inputValue,
                    isConfirmed,
                    choiceOptions,
                    choiceSize,
                    candidatePage,
                    phase,
                    editor,
                    editing,
                    callbacks
                )
                model.setCandidatePageExpanded(false)
            } else {
                Toast.makeText(context, "选词状态已变化，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
