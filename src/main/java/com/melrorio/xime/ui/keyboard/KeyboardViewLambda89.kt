/*
 * Handles a tap on an expanded candidate entry by its globalIndex. While a sentence edit session
 * exists, the tap goes to selectSentenceCandidate together with the session, input, item and edit
 * states, the view model, callbacks and context. With no session, it goes to
 * onGlobalCandidateSelect. Each path first checks that the data it indexes into still matches what
 * the list showed.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

class KeyboardViewLambda89(
    private val selectionEnabled: Boolean,
    private val candidateState: State<*>,
    private val callbacks: KeyboardCallbacks,
    private val snapshot: CandidateState,
    private val sessionState: MutableState<*>,
    private val sessionInput: MutableState<*>,
    private val currentInput: MutableState<*>,
    private val sessionItems: MutableState<*>,
    private val currentItems: MutableState<*>,
    private val sentenceCandidates: MutableState<*>,
    private val editState1: MutableState<*>,
    private val editState2: MutableState<*>,
    private val model: KeyboardViewModel,
    private val editState3: MutableState<*>,
    private val editState4: MutableState<*>,
    private val editState5: MutableState<*>,
    private val editState6: MutableState<*>,
    private val editState7: MutableState<*>,
    private val indexState: MutableIntState,
    private val editState8: MutableState<*>,
    private val context: Context,
) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    val globalIndex = (it as CandidateEntry).globalIndex
    // If a session exists but its input or items differ from the current ones, or the index has no
    // candidate, the tap does nothing. It never falls through to global selection.
    val session = sessionState.value as SentenceEditSession?
    if (session != null) {
      // Only select while the sentence edit session still matches the current input.
      if (sessionInput.value == currentInput.value &&
          sessionItems.value == currentItems.value) {
        // getOrNull gives null for an index past the end, such as index 5 in a list of 3.
        val candidate =
            (sentenceCandidates.value as List<*>).getOrNull(globalIndex) as RimeEngine.SentenceEditCandidate?
        if (candidate != null) {
          selectSentenceCandidate(sessionState,
              editState1,
              currentInput,
              editState2,
              model,
              callbacks,
              editState3,
              currentItems,
              editState4,
              editState5,
              editState6,
              editState7,
              indexState,
              sentenceCandidates,
              sessionInput,
              sessionItems,
              editState8,
              context,
              candidate,
              false)
          return
        }
      }
    } else if (selectionEnabled && (candidateState.value as CandidateState).expandedCandidatesLoaded &&
        callbacks.isCandidateSnapshotCurrent(snapshot)) {
      // This is reached only when selection is enabled, expanded candidates are loaded and
      // callbacks say this list's snapshot is still current. A null callback makes the tap do
      // nothing.
      val onGlobalCandidateSelect = callbacks.onGlobalCandidateSelect
      if (onGlobalCandidateSelect != null) { onGlobalCandidateSelect.invoke(globalIndex) }
    }
  }
}
