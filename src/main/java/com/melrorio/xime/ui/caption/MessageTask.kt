/*
 * classId 0 reports the message through fail(). Any other classId only sets controller.message.
 */
package com.melrorio.xime.ui.caption

internal class MessageTask(
    private val controller: CaptionController,
    private val message: String,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> controller.fail(message)
            else -> controller.message = message
        }
    }
}
