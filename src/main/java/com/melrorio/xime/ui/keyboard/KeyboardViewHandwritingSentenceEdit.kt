/*
 * Private helpers that drive two keyboard input paths through Compose state holders passed in by
 * the caller: committing handwriting candidates, and confirming or closing a sentence edit. The
 * handwriting helpers commit a word through KeyboardCallbacks, record it with
 * HandwritingTemplates, then empty the candidate queue and the shown list and bump a clear
 * counter. For sentence edits, applySentenceEdit either finishes the whole edit when the
 * composition is empty or turns the current selection into a candidate. finishSentenceEdit closes
 * at once when nothing differs from the session's original, and otherwise hands off to
 * onApplySentenceEdit and closes only on reported success. isSentenceEditFinishing blocks re-entry
 * while an apply is pending, and closeSentenceEdit is the only place here that clears it after a
 * success.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * Resets handwriting state: empties the queue and the displayed candidates, then increments
 * handwritingClearRequest so anything reading that counter sees a new value on every clear.
 */
private fun clearHandwriting(
    handwritingCandidateQueue: HandwritingCandidateQueue,
    handwritingCandidates: MutableState<List<String>>,
    handwritingClearRequest: MutableIntState
) {
    handwritingCandidateQueue.clear()
    handwritingCandidates.value = emptyList()
    handwritingClearRequest.intValue += 1
}

private fun confirmHandwriting(
    handwritingCandidateQueue: HandwritingCandidateQueue,
    callbacks: KeyboardCallbacks,
    context: Context,
    handwritingCandidates: MutableState<List<String>>,
    handwritingClearRequest: MutableIntState
) {
    // Reads the top candidate before the queue is cleared; an empty queue yields "" so nothing is
    // committed or learned, but the state is still reset below.
    val first = handwritingCandidateQueue.candidates.firstOrNull() ?: ""
    handwritingCandidateQueue.clear()
    if (first.isNotEmpty()) {
        callbacks.onCommitText?.invoke(first)
        // The committed text keeps any surrounding whitespace, while learnSelection receives the
        // trimmed form.
        HandwritingTemplates.learnSelection(context, first.trim())
    }
    // Runs whether or not a word was committed.
    clearHandwriting(
        handwritingCandidateQueue,
        handwritingCandidates,
        handwritingClearRequest
    )
}

/**
 * Commits the candidate at index. The key-press callback fires for any index, but an out-of-range
 * index makes getOrNull return null, so nothing is committed and the queue and display stay
 * untouched.
 */
private fun selectHandwriting(
    callbacks: KeyboardCallbacks,
    handwritingCandidateQueue: HandwritingCandidateQueue,
    context: Context,
    handwritingCandidates: MutableState<List<String>>,
    handwritingClearRequest: MutableIntState,
    index: Int
) {
    callbacks.onKeyPressDown?.invoke("standard")
    val word = handwritingCandidateQueue.candidates.getOrNull(index)
    if (word != null) {
        // The stale flag is set only when preview phrases exist, and it is set before clear()
        // runs.
        if (handwritingCandidateQueue.previewPhrases != null) handwritingCandidateQueue.stale = true
        handwritingCandidateQueue.clear()
    }
    if (word != null) {
        callbacks.onCommitText?.invoke(word)
        HandwritingTemplates.learnSelection(context, word.trim())
        // Reached only for a valid index, so a miss never clears the display.
        clearHandwriting(
            handwritingCandidateQueue,
            handwritingCandidates,
            handwritingClearRequest
        )
    }
}

/**
 * Confirms the current sentence edit and does nothing while a finish is pending. An empty
 * composition finishes the whole edit, using sentenceEditCandidateComposition as the composition
 * to apply. Otherwise the selected text and code become a candidate selection, and an empty text
 * or code returns silently.
 */
private fun applySentenceEdit(
    isSentenceEditFinishing: MutableState<Boolean>,
    sentenceEditComposition: MutableState<String>,
    sentenceEditCandidateComposition: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    candidateViewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    sentenceEditSession: MutableState<SentenceEditSession?>,
    context: Context,
    sentenceEditSelectedText: MutableState<String>,
    sentenceEditSelectedCode: MutableState<String>,
    sentenceEditCandidateEntries: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateText: MutableState<String?>,
    sentenceEditCandidateComments: MutableState<List<String>>,
    sentenceEditCandidateCompositionSnapshot: MutableState<List<String>>,
    sentenceEditCandidateInput: MutableState<String>,
    sentenceEditCandidateHasManualInput: MutableState<Boolean>,
    sentenceEditCandidateFlag: MutableState<Boolean>,
    sentenceEditCandidateRequest: MutableIntState,
    sentenceEditCandidateCommentSnapshot: MutableState<List<String>>,
    autoCommit: Boolean
) {
    if (isSentenceEditFinishing.value) return
    if (sentenceEditComposition.value.isEmpty()) {
        val original = sentenceEditCandidateComposition.value
        finishSentenceEdit(
            viewModel = candidateViewModel,
            callbacks = callbacks,
            sentenceEditSession = sentenceEditSession,
            isSentenceEditFinishing = isSentenceEditFinishing,
            context = context,
            sentenceEditCandidateEntries = sentenceEditCandidateEntries,
            sentenceEditCandidateText = sentenceEditCandidateText,
            sentenceEditCandidateComments = sentenceEditCandidateComments,
            sentenceEditCandidateComposition = sentenceEditCandidateComposition,
            sentenceEditCandidateCommentSnapshot = sentenceEditCandidateCommentSnapshot,
            sentenceEditCandidateCompositionSnapshot = sentenceEditCandidateCompositionSnapshot,
            sentenceEditCandidateInput = sentenceEditCandidateInput,
            sentenceEditCandidateHasManualInput = sentenceEditCandidateHasManualInput,
            sentenceEditCandidateRequest = sentenceEditCandidateRequest,
            autoCommit = autoCommit,
            originalComposition = original
        )
        return
    }
    val text = sentenceEditSelectedText.value
    val code = sentenceEditSelectedCode.value
    if (text.isEmpty() || code.isEmpty()) return
    // Reuse the matching entry when the edit state is unchanged, otherwise build a plain candidate.
    val selected = sentenceEditCandidateEntries.value.firstOrNull {
        // An entry is reused only if its text and code match the selection and the entries were
        // built for the current composition and comment snapshot. For example, if
        // sentenceEditCandidateText is "ni" but the composition is now "nih", no entry matches and
        // a bare SentenceEditCandidate(text, code) is passed instead.
        it.text == text &&
            it.code == code &&
            sentenceEditCandidateText.value == sentenceEditComposition.value &&
            sentenceEditCandidateComments.value == sentenceEditCandidateCommentSnapshot.value
    } ?: RimeEngine.SentenceEditCandidate(text, code)
    selectSentenceCandidate(
        sentenceEditSession,
        isSentenceEditFinishing,
        sentenceEditComposition,
        sentenceEditCandidateComposition,
        candidateViewModel,
        callbacks,
        sentenceEditSelectedText,
        sentenceEditCandidateCompositionSnapshot,
        sentenceEditCandidateInput,
        sentenceEditCandidateHasManualInput,
        sentenceEditSelectedCode,
        sentenceEditCandidateFlag,
        sentenceEditCandidateRequest,
        sentenceEditCandidateEntries,
        sentenceEditCandidateText,
        sentenceEditCandidateComments,
        sentenceEditCandidateCommentSnapshot,
        context,
        selected,
        autoCommit
    )
}

/**
 * Builds the preview code from the codes of the deleted entries followed by the pending input. For
 * example, deleted codes "ni" and "hao" with input "m" send "nihaom". Nothing is sent when
 * onSentencePreview is null.
 */
private fun previewSentenceCode(
    callbacks: KeyboardCallbacks,
    sentenceEditDeletedComposition: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateInput: MutableState<String>,
    session: SentenceEditSession
) {
    callbacks.onSentencePreview?.invoke(
        session,
        sentenceEditDeletedComposition.value.joinToString("") { it.code } + sentenceEditCandidateInput.value
    )
}

/**
 * Tears down the edit. It ends the preview for the current session if there is one, detaches the
 * horizontal-delete handler, empties every candidate list, text, snapshot and input, and bumps
 * sentenceEditRequest. The composition and the selected text and code are not reset here.
 */
private fun closeSentenceEdit(
    sentenceEditRequest: MutableIntState,
    sentenceEditSession: MutableState<SentenceEditSession?>,
    sentenceEditCandidates: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateText: MutableState<String?>,
    sentenceEditCandidateComments: MutableState<List<String>>,
    sentenceEditCandidateComposition: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateCommentSnapshot: MutableState<List<String>>,
    sentenceEditCandidateCompositionSnapshot: MutableState<List<String>>,
    sentenceEditCandidateInput: MutableState<String>,
    sentenceEditCandidateHasManualInput: MutableState<Boolean>,
    isSentenceEditFinishing: MutableState<Boolean>,
    callbacks: KeyboardCallbacks
) {
    // The end-of-preview call needs the session object, so it must run before the session is
    // nulled.
    sentenceEditSession.value?.let { callbacks.onEndSentencePreview?.invoke(it) }
    sentenceEditSession.value = null
    callbacks.onSentenceHorizontalDelete = null
    sentenceEditCandidates.value = emptyList()
    sentenceEditCandidateText.value = null
    sentenceEditCandidateComments.value = emptyList()
    sentenceEditCandidateComposition.value = emptyList()
    sentenceEditCandidateCommentSnapshot.value = emptyList()
    sentenceEditCandidateCompositionSnapshot.value = emptyList()
    sentenceEditCandidateInput.value = ""
    sentenceEditCandidateHasManualInput.value = false
    sentenceEditRequest.intValue += 1
    // Clearing the flag last lets the next applySentenceEdit or finishSentenceEdit proceed.
    isSentenceEditFinishing.value = false
}

/**
 * Does nothing when there is no session or a finish is already pending. An unchanged composition
 * closes without applying, and a changed one is passed to onApplySentenceEdit together with
 * autoCommit.
 */
private fun finishSentenceEdit(
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    sentenceEditSession: MutableState<SentenceEditSession?>,
    isSentenceEditFinishing: MutableState<Boolean>,
    context: Context,
    sentenceEditCandidateEntries: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateText: MutableState<String?>,
    sentenceEditCandidateComments: MutableState<List<String>>,
    sentenceEditCandidateComposition: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceEditCandidateCommentSnapshot: MutableState<List<String>>,
    sentenceEditCandidateCompositionSnapshot: MutableState<List<String>>,
    sentenceEditCandidateInput: MutableState<String>,
    sentenceEditCandidateHasManualInput: MutableState<Boolean>,
    sentenceEditCandidateRequest: MutableIntState,
    autoCommit: Boolean,
    originalComposition: List<RimeEngine.SentenceEditCandidate>
) {
    val session = sentenceEditSession.value ?: return
    if (isSentenceEditFinishing.value) return
    // Joins the codes and the texts of the composition for comparison. For example, entries (你,
    // ni) and (好, hao) give "nihao" and "你好", which count as unchanged when session.originalCode
    // is "nihao" and the sentence between start and end reads "你好".
    val cancelOriginal = originalComposition.joinToString("") { it.code }
    val cancelRestoredText = originalComposition.joinToString("") { it.text }
    // Nothing changed: close the editor without applying anything.
    if (cancelOriginal == session.originalCode &&
        cancelRestoredText == session.snapshot.sentence.substring(session.start, session.end)
    ) {
        closeSentenceEdit(
            sentenceEditRequest = sentenceEditCandidateRequest,
            sentenceEditSession = sentenceEditSession,
            sentenceEditCandidates = sentenceEditCandidateEntries,
            sentenceEditCandidateText = sentenceEditCandidateText,
            sentenceEditCandidateComments = sentenceEditCandidateComments,
            sentenceEditCandidateComposition = sentenceEditCandidateComposition,
            sentenceEditCandidateCommentSnapshot = sentenceEditCandidateCommentSnapshot,
            sentenceEditCandidateCompositionSnapshot = sentenceEditCandidateCompositionSnapshot,
            sentenceEditCandidateInput = sentenceEditCandidateInput,
            sentenceEditCandidateHasManualInput = sentenceEditCandidateHasManualInput,
            isSentenceEditFinishing = isSentenceEditFinishing,
            callbacks = callbacks
        )
        viewModel.setCandidatePageExpanded(false)
        // In the unchanged case, autoCommit is honoured by selecting candidate 0 directly instead
        // of going through the apply callback.
        if (autoCommit) callbacks.onCandidateSelect(0)
        return
    }
    // Set before invoking the handler so that repeated calls return early until the completion
    // lambda runs.
    isSentenceEditFinishing.value = true
    val onApplySentenceEdit = callbacks.onApplySentenceEdit
    // With no apply handler, the flag is reset and the session stays open with all its state.
    if (onApplySentenceEdit == null) {
        isSentenceEditFinishing.value = false
        return
    }
    // The completion lambda decides the outcome: success closes the edit and collapses the
    // candidate page.
    onApplySentenceEdit.invoke(
        session,
        originalComposition,
        autoCommit
    ) { applied ->
        if (applied) {
            closeSentenceEdit(
                sentenceEditRequest = sentenceEditCandidateRequest,
                sentenceEditSession = sentenceEditSession,
                sentenceEditCandidates = sentenceEditCandidateEntries,
                sentenceEditCandidateText = sentenceEditCandidateText,
                sentenceEditCandidateComments = sentenceEditCandidateComments,
                sentenceEditCandidateComposition = sentenceEditCandidateComposition,
                sentenceEditCandidateCommentSnapshot = sentenceEditCandidateCommentSnapshot,
                sentenceEditCandidateCompositionSnapshot = sentenceEditCandidateCompositionSnapshot,
                sentenceEditCandidateInput = sentenceEditCandidateInput,
                sentenceEditCandidateHasManualInput = sentenceEditCandidateHasManualInput,
                isSentenceEditFinishing = isSentenceEditFinishing,
                callbacks = callbacks
            )
            viewModel.setCandidatePageExpanded(false)
        } else {
            // On failure only the flag is cleared, so the session and candidate state remain for
            // another attempt.
            isSentenceEditFinishing.value = false
        }
    }
}

private fun currentDeletePendingWord(deletePendingWord: MutableState<DeletePendingWord>): DeletePendingWord =
    deletePendingWord.value

private fun handwritingClearCount(handwritingClearRequest: MutableIntState): Int = handwritingClearRequest.intValue

private fun isEditActive(sentenceEditing: MutableState<Boolean>): Boolean = sentenceEditing.value

/**
 * This accessor and the one below return the holder's current value unchanged and differ only in
 * name.
 */
private fun currentPinyinSession(session: MutableState<PinyinEditSession?>): PinyinEditSession? = session.value

private fun currentPreeditSession(session: MutableState<PinyinEditSession?>): PinyinEditSession? = session.value
