/*
 * Closes a dialog and then finishes a side-symbol edit: it sets showState to false, then passes
 * every captured value to PluginEntries.sideSymbolEditorLambda22Finish.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.ui.keyboard.SideSymbolTarget

class SideSymbolEditorLambda7(
    val showState: MutableState<Boolean>,
    val flag: Boolean,
    val target: SideSymbolTarget,
    val targets: List<SideSymbolTarget>,
    val index: Int,
    val lists: MutableState<Map<SideSymbolTarget, List<String>>>,
    val editingKey: MutableState<SideSymbolTarget?>,
    val context: Context,
    val pending: MutableState<Set<SideSymbolTarget>>,
) : (() -> Unit) {
    override fun invoke() {
        // The dialog is hidden first, so it is already dismissed when the finish step runs.
        showState.value = false
        PluginEntries.sideSymbolEditorLambda22Finish(flag, target, targets, index, lists, editingKey, context, pending)
    }
}
