/*
 * Sends a fixed horizontal move command to two listeners, with the direction chosen by classId.
 */
package com.melrorio.xime.ui.keyboard

class JapaneseKanaKeyboardLayoutLambda23(
    private val optionalListener: ((String) -> Unit)?,
    private val listener: (String) -> Unit,
    private val classId: Int
) : () -> Unit {
    // classId 0 moves right, any other value moves left
    override fun invoke() {
        if (classId == 0) {
            // The optional listener runs first and is skipped when null; the required listener
            // always runs.
            optionalListener?.invoke("japanese_right")
            listener.invoke("japanese_right")
        } else {
            optionalListener?.invoke("japanese_left")
            listener.invoke("japanese_left")
        }
    }
}
