/*
 * Runs one of three actions chosen by classId and casts the stored function to the matching type.
 * Any id other than 1 sends COMMAND "shift:enter" to a gesture callback; for ids other than 0, the
 * call is skipped when that callback is null.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction
import com.melrorio.xime.util.editText

private class ShiftEnterHandler(
    private val classId: Int,
    private val function: (Any?),
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                (function as (GestureAction, String) -> Unit)(
                    GestureAction.COMMAND,
                    "shift:enter",
                )
            }
            1 -> {
                val input = editText
                val editable = input?.text
                val text = if (input != null && editable != null) editable.toString() else null
                val content = text ?: ""
                // Missing text yields "", so it is rejected like blank input: the field, if
                // present, gets an error and focus. Otherwise the content and an empty string are
                // passed on.
                if (content.isBlank()) {
                    input?.error = "内容不能为空"
                    input?.requestFocus()
                } else {
                    (function as (String, String) -> Unit)(
                        content,
                        "",
                    )
                }
            }
            else -> {
                (function as ((GestureAction, String) -> Unit)?)?.invoke(
                    GestureAction.COMMAND,
                    "shift:enter",
                )
            }
        }
    }
}
