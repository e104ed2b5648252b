/*
 * Renders one cell of a side-symbol row as a composable slot taking target, index, modifier,
 * composer and changed flags. It folds the caller's flags into dirty and skips the group when
 * nothing relevant changed. Otherwise it looks up the items for the given target, works out the
 * text, selection and test tag, and remembers a SideSymbolCellAction that selects the cell on
 * click, passing everything to SlotCell.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function5

internal class SideSymbolCellSlot(
    private val target: SideSymbolTarget,
    private val textState: MutableState<Any?>,
    private val keyState: MutableState<Any?>,
    private val indexState: MutableState<Any?>,
    private val itemsState: MutableState<Any?>,
) : Function5<SideSymbolTarget, Int, Modifier?, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: SideSymbolTarget,
        p2: Int,
        p3: Modifier?,
        p4: Composer,
        p5: Int,
    ) {
        var dirty = p5
        // Each argument owns a three-bit slot above bit 0; when the caller left a slot's state
        // bits clear, the composer is asked and 4/32/256 (changed) or 2/16/128 (same) is set.
        if ((p5 and 6) == 0) {
            dirty = (if ((p4 as GapComposer).changed(p1.ordinal)) 4 else 2) or p5
        }
        if ((p5 and 0x30) == 0) {
            dirty = dirty or if ((p4 as GapComposer).changed(p2)) 32 else 16
        }
        if ((p5 and 0x180) == 0) {
            dirty = dirty or if ((p4 as GapComposer).changed(p3)) 256 else 128
        }
        val composer = p4 as GapComposer
        if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
            val items = PluginEntries.`SideSymbolEditor$items`(itemsState, p1)
            val text = items.getOrNull(p2)
            // Selected only when this slot's own target equals the one passed in and indexState
            // holds this index; indexState must hold a non-null Number.
            val selected = target == p1 && (indexState.value as Number).toInt() == p2
            val key = p1.key
            // Existing entries get a cell tag, the slot past the end is the "add" slot
            val testTag = if (p2 < items.size) "side-symbol-cell:$key:$p2" else "side-symbol-add:$key"
            // Non-short-circuit so every changed() call runs in order
            val invalid = ((dirty and 0x70) == 32) or composer.changed(textState) or composer.changedInstance(items) or
                composer.changed(keyState) or ((dirty and 0xe) == 4) or composer.changed(indexState)
            var onClick = composer.rememberedValue()
            // The click action is rebuilt when the index or target flags say changed or any
            // captured state or the items list differs, so a stale index or list is never clicked.
            if (invalid || onClick == Composer.Empty) {
                val action = SideSymbolCellAction(items, p2, p1, textState, keyState, indexState)
                composer.updateRememberedValue(action)
                onClick = action
            }
            // Shifting moves the modifier's flags from bits 7-9 to bits 10-12, the fourth-argument
            // slot of SlotCell.
            PluginEntries.SlotCell(text, selected, testTag, p3, onClick as Function0<Unit>, composer, (dirty shl 3) and 0x1c00)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
