/*
 * Starts sentence editing by passing its two integer arguments to callbacks.onOpenSentenceEdit. It
 * adds the engine revision read at the moment of the request and a SentenceEditCandidateAction
 * built over the same shared Compose state. When the handler is null, the call does nothing and no
 * action is created.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * The state holders are only handed on to the new action. This class reads none of them itself.
 */
internal class SentenceEditOpener(private val callbacks: KeyboardCallbacks, private val candidateState: CandidateState, private val viewModel: KeyboardViewModel, private val context: Context, private val candidates: List<Any?>, private val sessionState: MutableState<Any?>, private val editedText: MutableState<Any?>, private val originalText: MutableState<Any?>, private val editedCandidates: MutableState<Any?>, private val originalCandidates: MutableState<Any?>, private val editState: MutableState<Any?>, private val menuState: MutableState<Any?>, private val confirmState: MutableState<Any?>, private val cursorState: MutableState<Int>, private val anchorIndex: MutableIntState, private val segmentRanges: MutableState<List<Pair<Int, Int?>>?>, private val selectedIndex: MutableState<Int>, private val preeditIndex: MutableIntState, private val preeditSegments: MutableState<List<String>?>, private val sentenceCandidates: MutableState<List<RimeEngine.SentenceEditCandidate>?>, private val segmentTexts: MutableState<List<String>?>, private val candidateHints: MutableState<List<CandidateHint?>?>, private val preeditActive: MutableState<Boolean?>) : Function2<Int, Int, Unit> {
    override fun invoke(p1: Int, p2: Int) {
        // Kept in a local so the null check and the invoke use the same handler value.
        val onOpenSentenceEdit = callbacks.onOpenSentenceEdit
        if (onOpenSentenceEdit != null) {
            // The revision is read before the handler runs, so it records the engine state at the
            // time of the request rather than when the action is used later.
            val anchorRevision = candidateState.engineRevision

            // Each open request builds a new action, which shares the state holders given to this
            // opener.
            val selectCandidate = SentenceEditCandidateAction(
                callbacks,
                candidateState,
                viewModel,
                context,
                candidates,
                sessionState,
                editedText,
                originalText,
                editedCandidates,
                originalCandidates,
                editState,
                menuState,
                confirmState,
                cursorState,
                anchorIndex,
                segmentRanges,
                selectedIndex,
                preeditIndex,
                preeditSegments,
                sentenceCandidates,
                segmentTexts,
                candidateHints,
                preeditActive
            )
            // p1 and p2 are forwarded unchanged, followed by the revision and the action.
            onOpenSentenceEdit.invoke(p1, p2, anchorRevision, selectCandidate)
        }
    }
}
