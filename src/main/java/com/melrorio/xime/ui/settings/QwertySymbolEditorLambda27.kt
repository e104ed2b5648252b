/*
 * Confirm-dialog action that rewrites the width-following choice of every swipe symbol slot at
 * once. It clears the confirmation, takes snapshots of the main symbol map and the extra values,
 * and builds a slot-to-boolean map over QwertySwipeSymbols.slotIds. It sends all of this with a
 * status message to PluginEntries.qwertySymbolEditorPersist. classId picks the direction: 0 lets a
 * slot follow the width setting when its symbol has a width pair, and any other value fixes every
 * slot.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.QwertySwipeSymbols
import kotlinx.coroutines.CoroutineScope

internal class QwertySymbolEditorLambda27(
    private val confirmState: MutableState<Boolean>,
    private val mainMapState: MutableState<Map<String, String>>,
    private val extraValuesState: MutableState<Map<String, String>>,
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
    private val extraState: MutableState<Any?>,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        // Both branches share their steps and argument order; only the followWidth map and the
        // message differ.
        when (classId) {
            0 -> {
                PluginEntries.qwertySymbolEditorSetConfirm(confirmState, false)
                // The snapshots are passed alongside mainMapState and extraValuesState, so the
                // persist call receives both the current maps and their holders.
                val mainMap = mainMapState.value
                val extraValues = extraValuesState.value
                // Every slot whose symbol has both a full-width and a half-width form follows the width setting
                val followWidth = QwertySwipeSymbols.slotIds.associateWith { slot ->
                    QwertySwipeSymbols.hasWidthPair(mainMapState.value[slot] ?: "")
                }
                // followWidth has one key per slot id, including slots missing from the main map,
                // which are tested as an empty string.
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
                    mainMapState,
                    extraValuesState,
                    context,
                    extraState,
                    mainMap,
                    extraValues,
                    "有全角半角两种写法的符号都已设为跟随",
                    followWidth
                )
            }
            else -> {
                PluginEntries.qwertySymbolEditorSetConfirm(confirmState, false)
                val mainMap = mainMapState.value
                val extraValues = extraValuesState.value
                // Every slot keeps its symbol as a fixed character
                val followWidth = QwertySwipeSymbols.slotIds.associateWith { false }
                // The keys are the same as in branch 0, each mapped to false, so the two actions
                // differ only in these values and the message.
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
                    mainMapState,
                    extraValuesState,
                    context,
                    extraState,
                    mainMap,
                    extraValues,
                    "所有符号都已设为固定字符",
                    followWidth
                )
            }
        }
    }
}
