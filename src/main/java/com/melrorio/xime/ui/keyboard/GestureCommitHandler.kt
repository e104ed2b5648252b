/*
 * Sends one chosen string to commitTarget, or to commitFallback if that is null, or to the gesture
 * handler for non-COMMIT actions.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction

internal class GestureCommitHandler(
    private val action: GestureAction,
    private val commitTarget: ((String) -> Unit)?,
    private val commitFallback: (String) -> Unit,
    private val primary: String?,
    private val secondary: String,
    private val gestureHandler: ((GestureAction, String) -> Unit)?,
) : (String) -> Unit {
    /**
     * Primary is sent unless it is null or empty; for example, primary "" with secondary "a" sends
     * "a".
     */
    override fun invoke(text: String) {
        if (action == GestureAction.COMMIT) {
            (commitTarget ?: commitFallback)(if (!primary.isNullOrEmpty()) primary else secondary)
        } else {
            gestureHandler?.invoke(action, if (!primary.isNullOrEmpty()) primary else secondary)
        }
    }
}
