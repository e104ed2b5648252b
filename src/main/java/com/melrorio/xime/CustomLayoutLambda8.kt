/*
 * Turns one of two editor actions into a no-argument callback chosen by classId. When classId is
 * 0, the captured layout goes to edit as it is. Any other value sends a duplicate of it instead.
 * The layout and every editor state holder are captured at construction and passed to edit on each
 * invoke.
 */
package com.melrorio.xime

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CustomKeyboardLayout

class CustomLayoutLambda8(
    private val layout: CustomKeyboardLayout,
    private val id: MutableState<Any?>,
    private val name: MutableState<Any?>,
    private val rowText: MutableState<Any?>,
    private val widthText: MutableState<Any?>,
    private val red: MutableState<Any?>,
    private val redMoved: MutableState<Any?>,
    private val selected: MutableState<Any?>,
    private val message: MutableState<String>,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> edit(id, name, rowText, widthText, red, redMoved, selected, message, layout)
            else -> {
                // Duplicate: new id, name truncated to 27 chars plus a copy suffix
                val layout = layout.copy(
                    id = CustomKeyboardLayout.fresh().id,
                    name = layout.name.take(27) + " 副本"
                )
                // This passes the shadowing local copy, not the constructor's layout. For example,
                // a 30-character name becomes its first 27 characters plus the suffix, while
                // shorter names are kept whole.
                edit(id, name, rowText, widthText, red, redMoved, selected, message, layout)
            }
        }
    }
}
