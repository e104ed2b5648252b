/*
 * Delivers syllable choices to state only while the expected index and engine revision still
 * match, so choices arriving after either has changed are dropped.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.service.CandidateState

private class RenderExpandedCandidatesLambda(private val expectedIndex: Int, private val candidateState: State<CandidateState>, private val expectedRevision: Long, private val indexState: MutableIntState, private val choicesState: MutableState<PinyinSyllableChoices?>) : (PinyinSyllableChoices) -> kotlin.Unit {
    override fun invoke(choices: PinyinSyllableChoices) {
        // Both values are read at delivery time; a mismatch in either leaves choicesState
        // unchanged.
        if (expectedIndex == indexState.intValue && candidateState.value.engineRevision == expectedRevision) {
            choicesState.value = choices
        }
    }
}
