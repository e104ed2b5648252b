/*
 * Handler that loads a named entry. It closes the dialog, looks the name up in the entries map
 * held by entriesState, and reads the current target. It then passes the entry, the target and a
 * "loaded" message built from the name to PluginEntries.qwertySymbolEditorPersist, along with the
 * shared editor states.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.CoroutineScope

internal class QwertySymbolEditorLambda119(
    private val name: String,
    private val dialogState: MutableState<Boolean>,
    private val entriesState: MutableState<Any?>,
    private val targetState: MutableState<Any?>,
    private val fixed: Boolean,
    private val layout: CustomKeyboardLayout,
    private val variant: CornerVariant,
    private val scope: CoroutineScope,
    private val dirtyState: MutableState<Any?>,
    private val mapState: MutableState<Any?>,
    private val valuesState: MutableState<Any?>,
    private val widthState: MutableState<Any?>,
    private val pairState: MutableState<Any?>,
    private val sourceState: MutableState<Any?>,
    private val context: Context,
    private val errorState: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        dialogState.value = false
        // getValue throws NoSuchElementException when name is not a key, and the cast throws if
        // entriesState holds no Map. By then the dialog has already been closed.
        val entry = (entriesState.value as Map<String, Any?>).getValue(name)
        val target = targetState.value
        val template = "已载入「${name}」"
        PluginEntries.qwertySymbolEditorPersist(
            fixed,
            layout,
            variant,
            scope,
            dirtyState,
            mapState,
            valuesState,
            widthState,
            pairState,
            sourceState,
            targetState,
            context,
            errorState,
            entry,
            target,
            template
        )
    }
}
