/*
 * Forwards a key press carrying its text, together with session and state, to the shared
 * handwriting press handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

/**
 * 按下按键 [text] 时的回调。
 */
class HandwritingPressAction(
    private val text: String,
    private val session: HandwritingInputSession,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        InfoPanelKt.`HandwritingKeyboardLayout_BHW7uMA$lambda$6$0$press`(session, state, text)
    }
}
