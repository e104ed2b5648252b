/*
 * Wraps a call to closePreeditEditor as a no-argument action. The call passes the captured
 * callbacks, keys, the editor's open, text and value states, and the selection index.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class KeyboardViewKtExternalSyntheticLambda66(val callbacks: KeyboardCallbacks, val keys: List<*>, val editorOpenState: MutableState<Boolean>, val editorTextState: MutableState<String>, val editorValueState: MutableState<TextFieldValue>, val selectionState: MutableIntState, val variant: Int) : () -> Unit {
    override fun invoke() {
        // All three branches make the same call with the same arguments, so variant does not
        // change what happens. Any value outside 0 and 1 reaches the same call through the else
        // branch.
        when (variant) {
            0 -> {
                closePreeditEditor(this.callbacks, this.keys, this.editorOpenState, this.editorTextState, this.editorValueState, this.selectionState)
            }
            1 -> {
                closePreeditEditor(this.callbacks, this.keys, this.editorOpenState, this.editorTextState, this.editorValueState, this.selectionState)
            }
            else -> {
                closePreeditEditor(this.callbacks, this.keys, this.editorOpenState, this.editorTextState, this.editorValueState, this.selectionState)
            }
        }
    }
}
