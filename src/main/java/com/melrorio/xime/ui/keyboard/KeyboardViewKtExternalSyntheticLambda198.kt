/*
 * Prepares a deletion for the candidate at position pos by storing a DeletePendingWord in slot10
 * for confirmation, rather than deleting anything immediately. Nothing happens while a
 * sentence-edit session is open. In handwriting mode (slot0), the word comes from the handwriting
 * list, and the pending action is built from the context, the code 2 and the word. Otherwise the
 * word comes from the paired Rime list or the plain candidate list, and sentence parts, a pinyin
 * choice and a removal action are attached.
 */
package com.melrorio.xime.ui.keyboard

import ai.onnxruntime.`MapInfo$$ExternalSyntheticOutline0`

import android.content.Context

import androidx.compose.material3.`ExposedDropdownMenuKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.MutableState

import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.ui.caption.CaptionScreenKtExternalSyntheticLambda53
import com.melrorio.xime.viewmodel.KeyboardUiState

class KeyboardViewKtExternalSyntheticLambda198(
    private val slot0: Boolean,
    private val slot1: Boolean,
    private val slot2: List<Pair<Int, RimeCandidate>>,
    private val slot3: CandidateState,
    private val slot4: KeyboardCallbacks,
    private val slot5: KeyboardUiState,
    private val slot6: KeyboardInputPreferences,
    private val slot7: MutableState<SentenceEditSession?>,
    private val slot8: MutableState<List<String>>,
    private val slot9: Context,
    private val slot10: MutableState<DeletePendingWord?>
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val pos = p1 as Int
        // No deletion can start while sentence editing is active.
        if (slot7.value != null) return
        val handwritingWord = if (slot0) slot8.value.getOrNull(pos) else null
        // The paired list is used only when slot1 is set and handwriting is off. Each pair's first
        // element is the candidate's Rime index, which can differ from pos.
        val pair = if (slot1 && !slot0) slot2.getOrNull(pos) else null
        // When no pair exists at this position, the plain candidate list supplies the text. An
        // out-of-range pos yields null.
        val wordText = pair?.second?.text ?: slot3.candidates.getOrNull(pos)
        if (slot0) {
            // An out-of-range position or an empty handwriting entry produces no pending deletion.
            if (handwritingWord.isNullOrEmpty()) return
            slot10.value = DeletePendingWord(
                text = handwritingWord,
                message = `MapInfo$$ExternalSyntheticOutline0`.m(
                    "忘掉「",
                    handwritingWord,
                    "」从手写里学到的笔迹？内置的写法和训练样本照常能认。"
                ),
                action = CaptionScreenKtExternalSyntheticLambda53(
                    slot9,
                    2,
                    handwritingWord
                )
            )
            return
        }
        if (wordText.isNullOrEmpty()) return
        // Without a pair, the position itself is used as the Rime index. For example, pair (0,
        // word) gives rimeIndex 0 and dropWholeWord true, while pos 2 with no pair gives
        // dropWholeWord false.
        val rimeIndex = pair?.first ?: pos
        val dropWholeWord = rimeIndex == 0
        val parts = sentenceParts(
            slot4,
            slot3,
            wordText,
            dropWholeWord,
            slot5.inputProfile,
            slot6.sentenceDragEdit
        )
        // The removal action receives both the pair and the raw position, so it can act whether or
        // not a pair was found.
        slot10.value = DeletePendingWord(
            text = wordText,
            pinyin = pinChoice(
                slot4,
                slot3,
                wordText
            ),
            parts = parts,
            action = `ExposedDropdownMenuKt$$ExternalSyntheticLambda2`(
                slot4,
                slot3,
                pair,
                pos,
                1
            )
        )
    }
}
