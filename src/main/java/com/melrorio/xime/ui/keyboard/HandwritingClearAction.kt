/*
 * Routes a clear-type key press to the shared handwriting press handler, passing session and state
 * through unchanged and turning the numeric action id into a command string.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

/**
 * 清除 / 撤销清除 / 删除按键的回调，由 [actionId] 选择动作。
 */
class HandwritingClearAction(
    private val session: HandwritingInputSession,
    private val state: MutableState<Boolean>,
    private val actionId: Int,
) : () -> Unit {
    override fun invoke() {
        // Ids 0 and 3 both send "clear_all", 1 sends "undo_clear" and 2 sends "delete"; any other
        // id, negative ones included, falls through to "undo_clear".
        when (actionId) {
            0 -> InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, "clear_all")
            1 -> InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, "undo_clear")
            2 -> InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, "delete")
            3 -> InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, "clear_all")
            else -> InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, "undo_clear")
        }
    }
}
