/*
 * Fills the content slot of the training screen. It is invoked with the scaffold padding, the
 * composer and the change bitmask, and it forwards every captured value unchanged to
 * HandwritingTrainingBodyContent. Its fields hold the screen's shared states, activity launchers,
 * input helpers and callbacks. They are stored once at construction and passed along on each
 * recomposition of this slot.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melrorio.xime.service.FeedbackManager
import com.melrorio.xime.ui.keyboard.StylusPresence
import kotlinx.coroutines.CoroutineScope

/**
 * Most fields are star-projected MutableState or SnapshotStateList values, so this class cannot
 * write them itself; it only hands them on to the body.
 */
class HandwritingTrainingScreenLambda17(
    private val allCaptured: Boolean,
    private val context: Context,
    private val model: HandwritingTrainingViewModel,
    private val inDragCount: MutableState<*>,
    private val isText: Boolean,
    private val restartCustom: () -> Unit,
    private val isTextConfigured: Boolean,
    private val feedText: MutableState<*>,
    private val replaceText: MutableState<*>,
    private val replaceProgress: Function1<*, *>,
    private val showContributeInfo: MutableState<*>,
    private val showInfo: MutableState<*>,
    private val showFeed: MutableState<*>,
    private val exportLauncher: ManagedActivityResultLauncher<*, *>,
    private val importLauncher: ManagedActivityResultLauncher<*, *>,
    private val openParagraphLauncher: ManagedActivityResultLauncher<*, *>,
    private val strokeWidth: Float,
    private val stylusPresence: StylusPresence,
    private val feedback: FeedbackManager,
    private val view: View,
    private val hintScope: CoroutineScope,
    private val showAnnotate: MutableState<*>,
    private val lastSampleAt: MutableState<*>,
    private val currentStroke: MutableState<*>,
    private val showHistory: MutableState<*>,
    private val snackbarHostState: SnackbarHostState,
    private val strokes: SnapshotStateList<*>,
    private val history: SnapshotStateList<*>,
    private val isDrawing: MutableState<*>,
    private val showReplace: MutableState<*>,
    private val eraserRadiusPx: Float,
) : Function3<PaddingValues, Composer, Int, Unit> {

    // changed is the Compose change bitmask for this call; it is forwarded, not inspected.
    override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int) {
        // Arguments must follow the body's parameter order, with paddingValues, composer and
        // changed last. Many parameters share the MutableState<*> type, so swapping two of them
        // would still compile.
        HandwritingTrainingBodyContent(
            allCaptured, context, model, inDragCount, isText, restartCustom, isTextConfigured, feedText,
            replaceText, replaceProgress, showContributeInfo, showInfo, showFeed, exportLauncher, importLauncher,
            openParagraphLauncher, strokeWidth, stylusPresence, feedback, view, hintScope, showAnnotate,
            lastSampleAt, currentStroke, showHistory, snackbarHostState, strokes, history, isDrawing, showReplace,
            eraserRadiusPx, paddingValues, composer, changed
        )
    }
}
