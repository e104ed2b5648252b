/*
 * Starts a share or an upload of the picked words on the given coroutine scope, marking the screen
 * busy first. The share task is built once per action and clears busy itself when it ends.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DictContributeRunAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val app: Context,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val words: java.util.ArrayList<Word>,
    private val loaded: MutableState<Loaded?>,
    private val share: Boolean,
) : () -> Unit {
    private val task = DictContributeShareTask(app, context, snackbarHostState, words, loaded, busy)

    override fun invoke() {
        // Busy is set before launching, so rows disable at once rather than when the coroutine
        // first runs; DictContributeShareTask resets it in finally.
        busy.value = true
        scope.launch { if (share) task.share() else task.upload() }
    }
}
