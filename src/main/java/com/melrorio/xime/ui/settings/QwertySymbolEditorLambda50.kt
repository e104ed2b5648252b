/*
 * Callback for a whole-row edit dialog. It receives the edited map and closes the dialog. Only if
 * the map differs from the one in mapState does it pass the map, the current extra values and a
 * "whole row modified" message to PluginEntries.qwertySymbolEditorPersist.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.CoroutineScope

internal class QwertySymbolEditorLambda50(
    private val dialogState: MutableState<Boolean>,
    private val mapState: MutableState<Any?>,
    private val valuesState: MutableState<Any?>,
    private val fixed: Boolean,
    private val layout: CustomKeyboardLayout,
    private val variant: CornerVariant,
    private val scope: CoroutineScope,
    private val dirtyState: MutableState<Any?>,
    private val widthState: MutableState<Any?>,
    private val pairState: MutableState<Any?>,
    private val sourceState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val context: Context,
    private val extraState: MutableState<Any?>
) : (Any?) -> Unit {
    override fun invoke(entries: Any?) {
        // An argument that is not a Map throws here, before the dialog is closed.
        val main = entries as Map<String, Any?>
        dialogState.value = false
        val original = mapState.value
        // Map equality compares entries, not identity. For example, {"a" to "1"} checked against
        // an equal {"a" to "1"} skips the persist call.
        if (main != original) {
            val extra = valuesState.value
            PluginEntries.qwertySymbolEditorPersist(
                fixed,
                layout,
                variant,
                scope,
                dirtyState,
                widthState,
                pairState,
                sourceState,
                errorState,
                mapState,
                valuesState,
                context,
                extraState,
                main,
                extra,
                "已整排修改"
            )
        }
    }
}
