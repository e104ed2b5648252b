/*
 * Takes up and down symbols, optional actions and optional override flags for the single key named
 * by avow, and folds them into copies of the current maps. It clears edits first, then calls the
 * persist entry only when the symbols, actions or overrides actually differ from the stored state.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.CoroutineScope

class QwertySymbolEditorLambda75(
    val avow: String,
    val enabledKeys: Set<String>,
    val edits: MutableState<Any?>,
    val currentSymbolMap: MutableState<Map<String, String>>,
    val overrideMap: MutableState<Map<String, Boolean>>,
    val actionMap: MutableState<Map<String, String>>,
    val followAll: Boolean,
    val layout: CustomKeyboardLayout,
    val variant: CornerVariant,
    val scope: CoroutineScope,
    val rowVersion: MutableState<*>,
    val resurfaceTick: MutableState<*>,
    val customDownMap: MutableState<*>,
    val newSheetOverride: MutableState<*>,
    val context: Context,
    val newSheetRadial: MutableState<*>,
) : Function5<String, String, Map<String, String>?, Boolean?, Boolean?, Unit> {
    override fun invoke(
        upSymbol: String,
        downSymbol: String,
        nextActions: Map<String, String>?,
        upOverride: Boolean?,
        downOverride: Boolean?,
    ) {
        // edits is cleared on every call, even when nothing differs and no persist follows.
        edits.value = null
        // With avow "q", the keys are "up.q" and "down.q". Map plus replaces any existing entry
        // under the same key.
        val updatedMap = currentSymbolMap.value + ("up.$avow" to upSymbol)
        val updatedDownSymbolMap = updatedMap + ("down.$avow" to downSymbol)
        var updatedOverrides = overrideMap.value
        // A flag is recorded only if it is non-null and differs from membership in enabledKeys.
        // For example, upOverride true with "up.q" already in enabledKeys adds nothing.
        if (upOverride != null && upOverride != enabledKeys.contains("up.$avow")) {
            updatedOverrides = updatedOverrides + ("up.$avow" to upOverride)
        }
        if (downOverride != null && downOverride != enabledKeys.contains("down.$avow")) {
            updatedOverrides = updatedOverrides + ("down.$avow" to downOverride)
        }
        // A null nextActions never triggers persisting on its own, and the current actionMap.value
        // is passed on in its place.
        if (updatedDownSymbolMap != currentSymbolMap.value ||
            nextActions != null && nextActions != actionMap.value ||
            updatedOverrides != overrideMap.value
        ) {
            PluginEntries.`QwertySymbolEditor$persist`(
                followAll, layout, variant, scope, overrideMap, rowVersion, resurfaceTick, customDownMap,
                newSheetOverride, currentSymbolMap, actionMap, context, newSheetRadial,
                updatedDownSymbolMap, nextActions ?: actionMap.value, "", updatedOverrides,
            )
        }
    }
}
