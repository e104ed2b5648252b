/*
 * Entry point for the share and upload buttons that gates the run on stored consent. It reads the
 * same preference flag that uploadPicked checks. When the flag is set it runs a new
 * DictContributeRunAction at once; otherwise it stores the action in pending without setting busy.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word
import kotlinx.coroutines.CoroutineScope

internal class DictContributeStartAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val app: Context,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val words: java.util.ArrayList<Word>,
    private val loaded: MutableState<Loaded?>,
    private val pending: MutableState<(() -> Unit)?>,
    private val share: Boolean,
) : () -> Unit {
    override fun invoke() {
        // A new run is built on every click, so a parked action holds the mode of the latest click
        // and replaces any earlier one.
        val run = DictContributeRunAction(scope, busy, app, context, snackbarHostState, words, loaded, share)
        // Without prior consent the action is parked until the user agrees.
        if (app.getSharedPreferences("dict_contribute", Context.MODE_PRIVATE).getBoolean("consent", false)) run()
        else pending.value = run
    }
}
