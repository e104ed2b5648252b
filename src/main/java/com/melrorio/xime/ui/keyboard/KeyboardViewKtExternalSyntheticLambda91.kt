/*
 * Reacts to an entry from the expanded candidate list. It acts only when no sentence edit session
 * is held in f$7, the f$0 flag is set and the state in f$1 reports its expanded candidates loaded.
 * It then finds the entry's text and stores a DeletePendingWord in f$8 that bundles the text, a
 * pin choice, the trailing sentence parts and a delete-position callback; otherwise nothing
 * changes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardUiState

class `KeyboardViewKt$$ExternalSyntheticLambda91`(
    val `f$0`: Boolean,
    val `f$1`: State<*>,
    val `f$2`: CandidateState,
    val `f$3`: (() -> Unit)?,
    val `f$4`: KeyboardCallbacks,
    val `f$5`: KeyboardUiState,
    val `f$6`: KeyboardInputPreferences,
    val `f$7`: MutableState<*>,
    val `f$8`: MutableState<*>,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?) {
        val entry = it as CandidateEntry
        val globalIndex = entry.globalIndex
        val session = `f$7`.value as SentenceEditSession?
        // Only offer the pending word outside sentence editing, once the expanded list is loaded
        if (session == null && `f$0` && (`f$1`.value as CandidateState).expandedCandidatesLoaded) {
            val candidateState = `f$2`
            // The text comes from the captured f$2 state, not the live f$1 value; an index past
            // the end yields null, and null or empty text stores nothing.
            val text = candidateState.expandedCandidates.getOrNull(globalIndex)?.text
            if (!text.isNullOrEmpty()) {
                `f$3`?.invoke()
                val callbacks = `f$4`
                val parts = sentenceParts(
                    callbacks = callbacks,
                    candidateState = candidateState,
                    text = text,
                    visible = globalIndex == 0,
                    profile = `f$5`.inputProfile,
                    sentenceDragEdit = `f$6`.sentenceDragEdit,
                )
                (`f$8` as MutableState<Any?>).value = DeletePendingWord(
                    text = text,
                    pinWord = pinChoice(callbacks, candidateState, text),
                    trailingParts = parts,
                    onDeletePosition = `KeyboardViewKt$$ExternalSyntheticLambda174`(
                        callbacks,
                        candidateState,
                        entry,
                        0,
                    ),
                )
            }
        }
    }
}
