/*
 * Posted as a Runnable: classId 0 requests focus on the edit text, and any other value calls
 * handleLongPress.
 */
package com.melrorio.xime.ui.keyboard

/** 稍后在消息循环中让输入框获焦，或执行输入框的待处理动作。 */
class PopupTextRunnable(private val text: PopupSelectableEditText, private val classId: Int) : Runnable {
    override fun run() {
        when (classId) {
            0 -> text.requestFocus()
            else -> text.handleLongPress()
        }
    }
}
