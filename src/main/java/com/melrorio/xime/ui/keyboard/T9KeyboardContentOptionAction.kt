/*
 * Decides what a tapped option row does. A syllable option first dismisses the preedit editor,
 * when that handler is set, and then goes to the controller. Any other row commits its text,
 * either through the custom-symbol path or through commitDirect.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.T9InputController

class T9KeyboardContentOptionAction(
    private val option: T9InputController.SyllableOption?,
    private val callbacks: KeyboardCallbacks,
    private val controller: T9InputController,
    private val customSymbols: List<String>?,
    private val onKeyPress: (String) -> Unit,
    private val item: String,
    private val commitDirect: (String) -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        // Copying option into a local lets the null check smart-cast it for onChoiceSelected.
        val current = option
        when {
            current != null -> {
                callbacks.onDismissPreeditEditor?.invoke()
                controller.onChoiceSelected(current)
            }
            // Uses onCommitExactText first, then onCommitText, and falls back to onKeyPress only
            // when both are null.
            customSymbols != null -> {
                (callbacks.onCommitExactText ?: callbacks.onCommitText ?: onKeyPress)(item)
            }
            else -> {
                commitDirect(item)
            }
        }
    }
}
