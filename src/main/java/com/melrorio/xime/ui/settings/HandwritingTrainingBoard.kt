package com.melrorio.xime.ui.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingStroke
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Shows [text] as the board's hint, replacing the one still shown. */
internal fun hint(scope: CoroutineScope, job: MutableState<Job?>, snackbarHostState: SnackbarHostState, text: String) {
    job.value?.cancel()
    job.value = scope.launch { snackbarHostState.showSnackbar(text, duration = SnackbarDuration.Short) }
}

/** Empties the board: its strokes, their undo history, the live stroke and the sample's time origin. */
internal fun resetBoard(
    strokes: SnapshotStateList<TrainingStroke>,
    history: SnapshotStateList<List<TrainingStroke>>,
    currentStroke: MutableState<List<TrainingPoint>>,
    sampleStartUptime: MutableState<Long>,
) {
    strokes.clear()
    history.clear()
    currentStroke.value = emptyList()
    sampleStartUptime.value = -1L
}

/** The handwriting training page ([contribute]: sample contribution), as the settings graph names it. */
@Composable
fun GuideText.HandwritingTrainingScreen(onBack: () -> Unit, contribute: Boolean = false) =
    com.melrorio.xime.ui.handwriting.HandwritingTrainingScreen(onBack, contribute = contribute)
