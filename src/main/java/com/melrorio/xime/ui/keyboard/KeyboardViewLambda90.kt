/*
 * Selects an association word from a page whose first entry sits at startIndex in words, then
 * collapses the candidate page.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.State
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.viewmodel.KeyboardViewModel

class KeyboardViewLambda90(
    private val startIndex: Int,
    private val words: List<String>,
    private val candidateState: State<*>,
    private val snapshot: CandidateState,
    private val callbacks: KeyboardCallbacks,
    private val model: KeyboardViewModel,
) : (Any?) -> Unit {
  override fun invoke(it: Any?) {
    // The argument is a position within the page. With startIndex 8, position 2 maps to word 10,
    // and an index past the end of words selects nothing.
    val i = (it as Int) + startIndex
    val word = words.getOrNull(i)
    if (word != null) {
      // If the pending English text has changed, or the current state has a different word at that
      // index, the list is stale and the tap is ignored.
      val value = candidateState.value as CandidateState
      // Only select when the association list still belongs to the current candidates.
      if (snapshot.pendingEnglishText == value.pendingEnglishText &&
          associationWordAt(value, i) == word) {
        val onAssociationSelect = callbacks.onAssociationSelect
        if (onAssociationSelect != null) { onAssociationSelect.invoke(i) }
        model.setCandidatePageExpanded(false)
      }
    }
  }
}
