/*
 * Applies sentence-edit candidates to UI state, but only while they still belong to the current
 * session and index. It stores the words, code, list and syllable options, then picks the text and
 * candidate code to show.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.SentenceEditSession

@Suppress("FunctionName", "ktlint")
internal class KeyboardViewKtLambda215(
    private val session: SentenceEditSession,
    private val index: Int,
    private val code: String,
    private val list: List<*>,
    private val editSessionState: MutableState<SentenceEditSession?>,
    private val indexState: MutableIntState,
    private val wordsState: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    private val codeState: MutableState<String>,
    private val listState: MutableState<List<*>>,
    private val optionsState: MutableState<List<PinyinSyllableOption>>,
    private val textState: MutableState<String>,
    private val candidateCodeState: MutableState<String>,
) : (RimeEngine.SentenceEditCandidates) -> Unit {
    override fun invoke(candidates: RimeEngine.SentenceEditCandidates) {
        // Compares by reference, so results for a replaced session are dropped, even an equal one.
        if ((editSessionState).value !== (session)) return
        // Drops results for an index that is no longer the selected one.
        if ((index) != (indexState).intValue) return
        (wordsState).value = (candidates).words
        (codeState).value = (code)
        (listState).value = (list)
        (optionsState).value = (candidates).options
        // When the code equals the session's original code and list is empty, text and candidate
        // code keep their current values.
        if ((code) == (session).originalCode && (list).isEmpty()) return
        // Prefers the word whose code matches exactly, else the first word. With no words, both
        // text and candidate code become empty strings.
        val selectedCandidate = (candidates).words
            .firstOrNull { it.code == code }
            ?: (candidates).words
            .firstOrNull()
        (textState).value = (selectedCandidate?.text.orEmpty())
        (candidateCodeState).value = (selectedCandidate?.code.orEmpty())
    }
}
