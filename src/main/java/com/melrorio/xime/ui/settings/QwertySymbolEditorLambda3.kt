/*
 * Wrapper that renders PluginEntries.SymbolRowPreview for a symbol list and title in one of two
 * modes, chosen by the constructor. The first constructor (classId 0) acts as a content lambda
 * that skips when the composer allows it. The second (classId 1) calls the preview directly with
 * updated changed flags.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

internal class QwertySymbolEditorLambda3 private constructor(
    private val symbols: List<String>,
    private val title: String,
    private val classId: Int
) : (Any?, Any?) -> Unit {

    constructor(symbols: List<String>, title: String) : this(symbols, title, 0)
    constructor(@Suppress("UNUSED_PARAMETER") marker: Int, title: String, symbols: List<String>) : this(symbols, title, 1)

    override fun invoke(first: Any?, second: Any?) {
        val composer = first as Composer
        val changed = second as Int
        when (classId) {
            0 -> {
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    PluginEntries.SymbolRowPreview(symbols, title, gapComposer, 0)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                // There is no skip check on this path; the preview is always called.
                val key = Updater.updateChangedFlags(1)
                PluginEntries.SymbolRowPreview(symbols, title, composer, key)
            }
        }
    }
}
