/*
 * Handles two dismiss actions for a pairing dialog, chosen by kind. Kind 0 sets visible to false
 * and clears result. Any other kind cancels the WindowsDevices pairing, then sets visible to null
 * and result to true.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.clipboard.sync.WindowsDevices

class SideSymbolEditorLambda8(
    val visible: MutableState<Boolean?>,
    val result: MutableState<Boolean?>,
    val kind: Int,
) : (() -> Unit) {
    override fun invoke() {
        when (kind) {
            0 -> {
                this.visible.value = false
                this.result.value = null
            }
            else -> {
                WindowsDevices.cancelPairing()
                this.visible.value = null
                this.result.value = true
            }
        }
    }
}
