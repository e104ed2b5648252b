/*
 * Handles the next-prompt action on the training canvas. With no strokes it only shows a hint
 * naming the prompt label. Otherwise it copies the strokes and shifts their times to start at
 * zero. When a prompt is current and no check is running, it marks the state as checking and
 * launches checkAttempt with the canvas size and scrimFraction. Whenever strokes exist, the board
 * is reset afterwards, whether or not a check was launched.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingPrompt
import com.melrorio.xime.handwriting.training.TrainingStroke
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HandwritingTrainingScreenLambda37(
    private val strokes: SnapshotStateList<TrainingStroke>,
    private val prompt: TrainingPrompt?,
    private val model: HandwritingTrainingViewModel,
    private val scrimFraction: Float,
    private val hintScope: CoroutineScope,
    private val hintJob: MutableState<Job?>,
    private val snackbarHostState: SnackbarHostState,
    private val canvasSize: MutableState<Pair<Int, Int>>,
    private val history: SnapshotStateList<List<TrainingStroke>>,
    private val currentStroke: MutableState<List<TrainingPoint>>,
    private val sampleStartUptime: MutableState<Long>,
) : Function0<Unit> {

    override fun invoke() {
        if (strokes.isEmpty()) {
            val label = prompt?.label
            hint(hintScope, hintJob, snackbarHostState, "先在框里写「" + (label ?: "") + "」再点下一题；不想写这题就点「跳过」")
        } else {
            val snapshot = strokes.toList()
            // t0 is the time of the first point of the first stroke. If that stroke has no points,
            // t0 is null and no shift happens.
            val t0 = snapshot.firstOrNull()?.points?.firstOrNull()?.t
            // Shift all timestamps so the sample starts at zero.
            val normalized: List<TrainingStroke> = if (t0 != null && t0 != 0L) {
                // For example, t0 = 40 turns points at 40, 95 and 300 into 0, 55 and 260; each
                // stroke keeps its tool.
                snapshot.map { stroke ->
                    TrainingStroke(stroke.points.map { point -> TrainingPoint(point.x, point.y, point.t - t0) }, stroke.tool)
                }
            } else {
                snapshot
            }
            val width = canvasSize.value.first.toFloat()
            val height = canvasSize.value.second.toFloat()
            val stateFlow = model._state
            val current = stateFlow.value.current
            // checking is set before launching, so a second tap during a check launches nothing,
            // though it still clears the board.
            if (current != null && normalized.isNotEmpty() && !stateFlow.value.checking) {
                stateFlow.update { it.copy(checking = true) }
                model.viewModelScope.launch { model.checkAttempt(current, width, height, scrimFraction, normalized) }
            }
            // The reset also runs when no check was launched, so strokes written without a current
            // prompt or during a check are discarded.
            resetBoard(strokes, history, currentStroke, sampleStartUptime)
        }
    }
}
