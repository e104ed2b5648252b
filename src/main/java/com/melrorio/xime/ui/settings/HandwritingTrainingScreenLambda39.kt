/*
 * Resets the canvas and then moves between prompts: classId 0 advances, and any other id steps
 * back one. Stepping back always clears the shown result. For a custom prompt it clears only the
 * custom result. Otherwise it lowers the index by one and saves that position wherever the bank
 * keeps it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingStroke
import kotlinx.coroutines.flow.update

class HandwritingTrainingScreenLambda39(
    private val model: HandwritingTrainingViewModel,
    private val strokes: SnapshotStateList<TrainingStroke>,
    private val history: SnapshotStateList<List<TrainingStroke>>,
    private val currentStroke: MutableState<List<TrainingPoint>>,
    private val sampleStartUptime: MutableState<Long>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> {
                resetBoard(strokes, history, currentStroke, sampleStartUptime)
                model.advance()
            }
            else -> {
                resetBoard(strokes, history, currentStroke, sampleStartUptime)
                val stateFlow = model._state
                stateFlow.update { it.copy(result = null) }
                if (stateFlow.value.custom != null) {
                    stateFlow.update { it.copy(customResult = null) }
                } else {
                    val current = stateFlow.value
                    // Index 0 has nothing before it, so the index and the stored position stay as
                    // they are.
                    if (current.index > 0) {
                        val bank = current.bank
                        val position = current.index - 1
                        val choice = model.choice
                        // Contribute positions under an ordered choice are saved per choice
                        // through HandwritingContribution, while Random and every other bank use
                        // the store's per-bank position. For example, index 3 saves position 2 and
                        // then shows index 2.
                        if (bank == TrainingBank.Contribute && choice != ContributePromptDeck.Choice.Random) {
                            HandwritingContribution.setPosition(model.application, choice, position)
                        } else {
                            model.store.setPosition(bank, position)
                        }
                        // The index captured before the update is used.
                        stateFlow.update { it.copy(index = current.index - 1) }
                    }
                }
            }
        }
    }
}
