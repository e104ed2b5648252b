/*
 * Wraps a text label in a composable content lambda: classId 0 draws it with HandwritingPad, any
 * other value with SettingsLockNote.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import kotlin.jvm.functions.Function2

internal class SideSymbolLabelContent(
    private val text: String,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        when (classId) {
            0 -> {
                // Both branches ignore the incoming p2 and pass the stored changed word with bit 0
                // set instead.
                PluginEntries.HandwritingPad(Updater.updateChangedFlags(changed or 1), p1, modifier, text)
            }
            else -> {
                PluginEntries.SettingsLockNote(Updater.updateChangedFlags(changed or 1), p1, modifier, text)
            }
        }
    }
}
