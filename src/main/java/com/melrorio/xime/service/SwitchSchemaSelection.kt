/*
 * Copies a text field's selected text to the clipboard, skipping collapsed selections and password
 * fields. When stayInHandwriting is set, it first collapses the selection to its end and hides the
 * handles.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.getSelectedText

internal class SwitchSchemaSelection(
    private val manager: TextFieldSelectionManager,
    private val stayInHandwriting: Boolean,
) {
    suspend fun run() {
        val value = manager.value
        if (value.selection.collapsed) return
        if (manager.visualTransformation is PasswordVisualTransformation) return
        val text = value.getSelectedText()
        if (stayInHandwriting) {
            // selection.max is the later end whatever the drag direction, so a selection from 7
            // back to 3 leaves the cursor at 7.
            val max = value.selection.max
            manager.onValueChange(
                TextFieldValue(annotatedString = value.annotatedString, selection = TextRange(max, max))
            )
            manager.setHandleState(HandleState.None)
        }
        // text was read before the selection collapsed, so the copy still holds the selected span;
        // a null clipboard skips the copy.
        manager.clipboard?.setClipEntry(text.toClipEntry())
    }
}
