/*
 * Handles a clear action on the candidate bar, checking cases in a fixed order. An open
 * sentence-edit session is closed first and the candidate page collapsed, and nothing else
 * happens. Otherwise it closes the preedit editor, runs slot1 and collapses the page. It then
 * clears handwriting in handwriting mode, or uses onClearAssociation for an association-only bar
 * with no pending English text. Every remaining case sends a clear_composition key press.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

class KeyboardViewKtExternalSyntheticLambda196(
    private val slot0: KeyboardViewModel,
    private val slot1: () -> Unit,
    private val slot2: Boolean,
    private val slot3: CandidateBarState,
    private val slot4: CandidateState,
    private val slot5: KeyboardCallbacks,
    private val slot6: MutableState<*>,
    private val slot7: List<*>,
    private val slot8: HandwritingCandidateQueue,
    private val slot9: MutableState<*>,
    private val slot10: MutableState<*>,
    private val slot11: MutableState<*>,
    private val slot12: MutableState<*>,
    private val slot13: MutableState<*>,
    private val slot14: MutableState<*>,
    private val slot15: MutableState<*>,
    private val slot16: MutableState<*>,
    private val slot17: MutableIntState,
    private val slot18: MutableState<*>,
    private val slot19: MutableState<*>,
    private val slot20: MutableState<*>,
    private val slot21: MutableState<*>,
    private val slot22: MutableIntState,
    private val slot23: MutableState<*>,
    private val slot24: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The early return in this branch means the preedit editor, slot1 and composition clearing
        // are all skipped while a sentence edit is open.
        if ((slot6.value as SentenceEditSession?) != null) {
            closeSentenceEdit(
                slot17,
                slot6,
                slot9,
                slot10,
                slot11,
                slot12,
                slot13,
                slot14,
                slot15,
                slot16,
                slot18,
                slot5
            )
            slot0.setCandidatePageExpanded(false)
            return
        }
        closePreeditEditor(slot5, slot7, slot19, slot20, slot21, slot22)
        slot1()
        slot0.setCandidatePageExpanded(false)
        if (slot2) {
            clearHandwriting(slot8, slot23, slot24)
            return
        }
        // Both conditions must hold for the association path. If English text is pending, or
        // onClearAssociation is null, control falls through to clear_composition.
        if (slot3 is CandidateBarState.AssociationOnly && slot4.pendingEnglishText.isEmpty()) {
            val onClearAssociation = slot5.onClearAssociation
            if (onClearAssociation != null) {
                onClearAssociation()
                return
            }
        }
        slot5.onKeyPress("clear_composition", false)
    }
}
