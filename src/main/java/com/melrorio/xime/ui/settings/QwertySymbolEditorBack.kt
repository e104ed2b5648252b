/*
 * Wraps a back callback so that it runs only while the busy flag is false.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

internal class QwertySymbolEditorBack(
    private val onBack: () -> Unit,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!busy.value) onBack()
    }
}
