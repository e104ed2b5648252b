/*
 * Handles a tap on a candidate slot by index and picks one of three paths: an open sentence-edit
 * session, handwriting candidates, or the ordinary or calculator candidate list. The MutableState
 * holders are shared Compose state passed on to applySentenceEdit, selectSentenceCandidate,
 * closePreeditEditor and selectHandwriting, which work on them. This class itself reads only the
 * session, the edit texts, the candidate lists and the handwriting list. The order of checks sets
 * priority: an open session ends handling before any other check, and the guards on stale or
 * preview state run before the preedit editor is closed.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * result, preview, handwriting, calculatorEnabled, globalCandidates and preeditItems are plain
 * values fixed when the selector is built. The MutableState arguments are read at tap time.
 */
internal class SentenceEditCandidateSelector(private val result: RimeProcessResult?, private val preview: GlideEnglishPreview?, private val handwriting: Boolean, private val callbacks: KeyboardCallbacks, private val candidateState: CandidateState, private val calculatorEnabled: Boolean, private val globalCandidates: List<Any?>, private val sessionState: MutableState<SentenceEditSession?>, private val editedText: MutableState<String?>, private val originalText: MutableState<String?>, private val editedCandidates: MutableState<List<RimeEngine.SentenceEditCandidate?>>, private val originalCandidates: MutableState<List<RimeEngine.SentenceEditCandidate?>>, private val sentenceCandidates: MutableState<List<RimeEngine.SentenceEditCandidate?>>, private val preeditItems: List<Any?>, private val handwritingCandidates: MutableState<List<String?>>, private val handwritingQueue: HandwritingCandidateQueue, private val context: Context, private val editState: MutableState<EditContext?>, private val pending: MutableState<InlineSegmentMenuState?>, private val viewModel: KeyboardViewModel, private val sessionContext: Context, private val confirmState: MutableState<EnglishConfirmState?>, private val selectionState: MutableState<String?>, private val cursorState: MutableState<Int?>, private val textState: MutableState<String?>, private val indexState: MutableState<Int?>, private val anchorIndex: MutableIntState, private val flagState: MutableState<Boolean?>, private val preeditCursor: MutableState<Int?>, private val preeditText: MutableState<String?>, private val preeditActive: MutableState<Boolean?>, private val preeditIndex: MutableIntState, private val handwritingIndex: MutableIntState) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        val session = sessionState.value
        // While a session is open, the index is read against the sentence-edit lists and never
        // reaches the normal candidate paths below.
        if (session != null) {
            // Index 0 applies the edited sentence; other indices pick a sentence candidate.
            if (p1 == 0) {
                // Slot 0 applies the current edit and returns at once, without looking at
                // sentenceCandidates.
                applySentenceEdit(
                    editState,
                    originalText,
                    pending,
                    viewModel,
                    callbacks,
                    sessionState,
                    sessionContext,
                    confirmState,
                    selectionState,
                    sentenceCandidates,
                    editedText,
                    editedCandidates,
                    originalCandidates,
                    cursorState,
                    textState,
                    indexState,
                    anchorIndex,
                    flagState,
                    true
                )
                return
            }
            // Choosing a sentence candidate is ignored when the edited text or its candidates
            // differ from the originals. Only slot 0 still works in that case.
            if (editedText.value != originalText.value || editedCandidates.value != originalCandidates.value) {
                return
            }
            // The index is shifted by one because slot 0 is the apply entry, so tap 3 selects
            // sentenceCandidates[2]. An index past the end, or a null entry, is ignored.
            val candidate = sentenceCandidates.value.getOrNull(p1 - 1)
            if (candidate == null) {
                return
            }
            selectSentenceCandidate(
                sessionState,
                editState,
                originalText,
                pending,
                viewModel,
                callbacks,
                confirmState,
                originalCandidates,
                cursorState,
                textState,
                selectionState,
                indexState,
                anchorIndex,
                sentenceCandidates,
                editedText,
                editedCandidates,
                flagState,
                sessionContext,
                candidate,
                false
            )
            return
        }
        // A tap is dropped while a result or glide preview is present. In normal mode it is also
        // dropped when the candidate snapshot is not current. Handwriting mode skips the snapshot
        // check.
        if (result != null || preview != null || !(handwriting ||
                callbacks.isCandidateSnapshotCurrent(candidateState))) {
            return
        }
        // The preedit editor is closed before any selection, so even a tap that ends with no
        // selection, such as a calculator tap past the list end, still closes it.
        closePreeditEditor(callbacks, preeditItems, preeditCursor, preeditText, preeditActive, preeditIndex)
        // A handwriting index outside the handwriting list does not fail. It falls through to the
        // calculator and normal paths below.
        if (handwriting && p1 >= 0 && p1 < handwritingCandidates.value.size) {
            selectHandwriting(callbacks, handwritingQueue, context, handwritingCandidates, handwritingIndex, p1)
            return
        }
        if (calculatorEnabled) {
            // The global list is used unless the calculator results are the current candidates.
            val calculatorCandidates =
                candidateState.calculatorCandidates.takeIf { it.isEmpty() || it != candidateState.candidates }
            // takeIf keeps the calculator list when it is empty or differs from the current
            // candidates. An empty list therefore takes the global path. A non-empty list equal to
            // candidates gives null, so the tap falls to onCandidateSelect.
            if (calculatorCandidates != null) {
                // The first value of the pair at the tapped position is passed on as the candidate
                // index. A tap past the list end selects nothing but still returns, so
                // onCandidateSelect is not reached.
                val candidateIndex = (globalCandidates.getOrNull(p1) as Pair<Int, Int?>?)?.first
                if (candidateIndex != null) {
                    callbacks.onGlobalCandidateSelect?.invoke(candidateIndex)
                }
                return
            }
        }
        // Reached only with no session, no matching handwriting index, and calculator mode either
        // off or showing current calculator candidates. The tap index is passed on unchanged.
        callbacks.onCandidateSelect.invoke(p1)
    }
}
