/*
 * Holds the arguments for one of two composables sharing the same parameter list and replays the
 * call when invoked: variant 0 calls PluginEntries.SlotCell, and any other value calls
 * ClipboardBoardViewKt.ClipboardSectionSelectAll.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.menubar.ClipboardBoardViewKt

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

class SideSymbolEditorLambda43(
    val text: String,
    val selected: Boolean,
    val label: String,
    val modifier: Modifier,
    val onClick: Function0<Unit>,
    val changedFlags: Int,
    val variant: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                // Both branches pass the captured changedFlags with bit 0 set, e.g. 6 becomes 7,
                // so only the target function differs between variants.
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                PluginEntries.SlotCell(text, selected, label, modifier, onClick, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                ClipboardBoardViewKt.ClipboardSectionSelectAll(
                    text,
                    selected,
                    label,
                    modifier,
                    onClick,
                    composer,
                    updateChangedFlags
                )
            }
        }
    }
}
