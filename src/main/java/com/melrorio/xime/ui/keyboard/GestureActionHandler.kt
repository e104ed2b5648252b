/*
 * Routes a string captured at construction to commit or gesture callbacks.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction

internal class GestureActionHandler(
    private val action: GestureAction?,
    private val commitTarget: ((String) -> Unit)?,
    private val commitFallback: (String) -> Unit,
    private val text: String,
    private val gestureHandler: ((GestureAction, String) -> Unit)?,
) : (String) -> Unit {
    /**
     * A null action is treated like COMMIT; any other action goes to gestureHandler, and nothing
     * happens if that is null.
     */
    override fun invoke(text: String) {
        if (action == null || action == GestureAction.COMMIT) {
            (commitTarget ?: commitFallback)(this.text)
        } else {
            gestureHandler?.invoke(action, this.text)
        }
    }
}
