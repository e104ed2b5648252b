/*
 * Opens sentence editing for a session handed back by a lookup. It first checks that the candidate
 * snapshot is still current. It then closes the preedit editor, seeds the edit states from the
 * session, notifies the preview callback and requests word candidates. Finally it expands the
 * candidate page. refreshSentenceWords receives the states set just before it, so the seeding must
 * happen first.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

@Suppress("FunctionName", "ktlint")
internal class KeyboardViewKtLambda227(
    private val callbacks: KeyboardCallbacks,
    private val state: CandidateState,
    private val model: KeyboardViewModel,
    private val context: Context,
    private val list: List<*>,
    private val sessionState: MutableState<SentenceEditSession?>,
    private val originalCodeState: MutableState<String>,
    private val sentenceState: MutableState<String>,
    private val previewCodeState: MutableState<String>,
    private val flagTrueState: MutableState<Boolean>,
    private val flagFalseState: MutableState<Boolean>,
    private val preeditState: MutableState<*>,
    private val selectedSyllablesState: MutableState<*>,
    private val inputTokensState: MutableState<*>,
    private val cursorState: MutableIntState,
    private val wordsState: MutableState<*>,
    private val codeState: MutableState<*>,
    private val requestIndexState: MutableIntState,
    private val listState: MutableState<*>,
    private val indexState: MutableState<*>,
    private val optionsState: MutableState<*>,
    private val textState: MutableState<*>,
    private val candidateCodeState: MutableState<*>,
) : (SentenceEditSession?) -> Unit {
    override fun invoke(session: SentenceEditSession?) {
        val callbacks = callbacks
        // A stale snapshot returns silently, whether or not the session is null. Only a null
        // session with a current snapshot shows the toast.
        if (session == null || !callbacks.isCandidateSnapshotCurrent(state)) {
            if (!callbacks.isCandidateSnapshotCurrent(state)) return
            Toast.makeText(context, "这句话暂时无法按字对应编码", Toast.LENGTH_SHORT).show()
            return
        }
        // Runs before any session state is written. The sentence stored afterwards is the snapshot
        // sentence from start (inclusive) to end (exclusive). For example, start 2 and end 5 of
        // "ABCDEFG" give "CDE". substring throws if that range falls outside the sentence.
        closePreeditEditor(
            callbacks,
            list,
            preeditState,
            selectedSyllablesState,
            inputTokensState,
            cursorState,
        )
        (sessionState).value = (session)
        (originalCodeState).value = (session).originalCode
        (sentenceState).value = (session).snapshot.sentence.substring(session.start, session.end)
        (previewCodeState).value = (session).originalCode
        (flagTrueState).value = (true)
        (flagFalseState).value = (false)
        // Passes the original code, just stored, as the starting preview code.
        callbacks.onSentencePreview?.invoke(session, originalCodeState.value)
        // Called after the states are seeded, so it receives the new session together with its
        // freshly set states.
        refreshSentenceWords(
            callbacks,
            originalCodeState,
            wordsState,
            codeState,
            requestIndexState,
            listState,
            sessionState,
            indexState,
            optionsState,
            textState,
            candidateCodeState,
            sentenceState,
            previewCodeState,
            session,
        )
        // Expands the candidate page last, once the edit state is in place.
        model.setCandidatePageExpanded(true)
    }
}
