/*
 * Routes a tap on the syllable at the given index down one of three exclusive paths: an open
 * sentence edit session comes first, then T9 mode, then the engine's pinyin choices. The session
 * path rebuilds the chosen-syllable list and hands all the sentence states to
 * refreshSentenceWords. The T9 path passes the option to the controller, and the engine path
 * forwards the index with a PinyinChoicesUpdate. In each path a stale or out-of-range tap changes
 * nothing, though onSelect has already run.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession

/** Handles a tap on a pinyin syllable choice, for sentence editing, T9 input or the engine's choices. */
class PinyinSyllableSelectHandler(
    val onSelect: (() -> Unit)?,
    val t9Mode: Boolean,
    val t9Controller: T9InputController,
    val candidateState: State<CandidateState>,
    val callbacks: KeyboardCallbacks,
    val sentenceEditSession: MutableState<SentenceEditSession?>,
    val syllableOptions: MutableState<List<PinyinSyllableOption>>,
    val optionsInput: MutableState<String?>,
    val sentenceInput: MutableState<String?>,
    val chosenSyllables: MutableState<List<PinyinSyllableOption>>,
    val pinyinChoices: MutableState<PinyinSyllableChoices?>,
    val choiceRequest: MutableIntState,
    val sentenceWordsState: MutableState<Any?>,
    val sentenceIndexState: MutableIntState,
    val sentencePartsState: MutableState<Any?>,
    val sentenceResultState: MutableState<Any?>,
    val sentencePreviewState: MutableState<Any?>,
    val sentenceOptionsState: MutableState<Any?>,
    val sentenceFlagState: MutableState<Any?>
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        onSelect?.invoke()
        val session = sentenceEditSession
        if (session.value != null) {
            val current = session.value
            val option = syllableOptions.value.getOrNull(index)
            // The options only apply while they were built for the current sentence input.
            val chosen = if (optionsInput.value != sentenceInput.value) null else option
            if (current != null && chosen != null) {
                // Keep the chosen syllables that end before the new one starts.
                val kept = ArrayList<PinyinSyllableOption>()
                for (item in chosenSyllables.value) {
                    // The list is walked in order and the walk stops at the first syllable that
                    // ends after the new start, so everything from there on is dropped. Example:
                    // chosen (0,2), (2,4), (4,6) and a new option starting at 2 keep only (0,2),
                    // then the new option is appended.
                    if (item.end > chosen.start) {
                        break
                    }
                    kept.add(item)
                }
                chosenSyllables.value = kept + chosen
                refreshSentenceWords(
                    callbacks, sentenceInput, sentenceWordsState, chosenSyllables, sentenceIndexState,
                    sentencePartsState, session, sentenceResultState, optionsInput, sentencePreviewState,
                    syllableOptions, sentenceOptionsState, sentenceFlagState, current
                )
            }
        } else if (t9Mode) {
            val controller = t9Controller
            // The index is looked up in firstOptions; an index past its end is ignored.
            val option = controller.firstOptions.getOrNull(index)
            if (option != null) {
                controller.onChoiceSelected(option)
            }
        } else {
            val choicesState = pinyinChoices
            val choices = choicesState.value
            // Choices whose engineRevision differs from the live candidate state are ignored.
            // Otherwise the raw index is passed on without a range check, together with the
            // request counter as read at this moment.
            if (choices != null && choices.engineRevision == candidateState.value.engineRevision) {
                val request = choiceRequest
                val requestId = request.intValue
                val onSelectPinyinSyllable = callbacks.onSelectPinyinSyllable
                if (onSelectPinyinSyllable != null) {
                    onSelectPinyinSyllable.invoke(
                        choices, index,
                        PinyinChoicesUpdate(requestId, request, choicesState, 0)
                    )
                }
            }
        }
    }
}
