package com.melrorio.xime.settings

import com.melrorio.xime.keyboard.GestureAction

/**
 * What a swipe bound to [def] does: commits its text through [commitText], or hands a command
 * to [onGestureAction]; null when nothing is bound (or a command has no handler).
 */
fun swipeHandlerFor(
    def: GestureDef?,
    commitText: (String) -> Unit,
    onGestureAction: ((String, String?) -> Unit)?,
): (() -> Unit)? {
    if (def == null) return null
    val text = def.value.ifEmpty { def.label }
    return when (def.action) {
        GestureAction.NONE -> null
        GestureAction.COMMAND -> onGestureAction?.let { handler -> { handler(text, null) } }
        null, GestureAction.COMMIT -> if (text.isEmpty()) null else ({ commitText(text) })
    }
}
