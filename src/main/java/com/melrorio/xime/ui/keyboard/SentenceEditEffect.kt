/*
 * Keeps an open sentence edit in step with the candidate engine. snapshotFlow watches
 * engineRevision of the CandidateState held in candidateState, and SentenceEditCollector closes
 * the edit when a new revision differs from the session's snapshot. The function suspends for as
 * long as the calling coroutine runs, since a snapshotFlow never completes on its own.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession

suspend fun sentenceEditEffect(
    candidateState: State<Any?>,
    sentenceEdit: MutableState<SentenceEditSession?>,
    sentenceApplying: MutableState<Boolean>,
    callbacks: KeyboardCallbacks,
    sentenceWords: MutableState<Any>,
    sentenceWordsCode: MutableState<Any>,
    sentenceWordsSelection: MutableState<Any>,
    sentenceConfirmed: MutableState<Any>,
    sentenceOptions: MutableState<Any>,
    sentenceSelected: MutableState<Any>,
    sentenceChoicesCode: MutableState<Any>,
    sentenceJustSelected: MutableState<Any>,
    sentenceRequest: MutableIntState,
) {
    // Without drop(1), the current revision is also checked at start, so a session that is already
    // stale then is closed at once; snapshotFlow skips values equal to the previous one.
    snapshotFlow { (candidateState.value as CandidateState).engineRevision }.collect(
        SentenceEditCollector(
            sentenceRequest, sentenceEdit, sentenceApplying, sentenceWords, sentenceWordsCode,
            sentenceWordsSelection, sentenceConfirmed, sentenceOptions, sentenceSelected,
            sentenceChoicesCode, sentenceJustSelected, callbacks,
        ),
    )
}
