package com.melrorio.xime.service

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement

/**
 * Who an engine command runs for: the input session [editor] and the readiness ticket
 * [admission] it was queued under. Work that reaches the screen checks both are still current.
 */
class InputCommandOwner(val editor: Long, val admission: Long) {
    @Volatile var isActive: Boolean = true

    /** The main-thread context for this owner's UI work, carrying the owner along. */
    fun context(): CoroutineContext = Dispatchers.Main + current.asContextElement(this)

    /** The element that makes this owner current on the thread running its command. */
    fun element(): CoroutineContext = current.asContextElement(this)

    /** Cancels the running command when its session ended or input was reset meanwhile. */
    fun requireCurrent(readiness: InputReadiness, inputSessionId: Long) {
        if (!isActive || editor != inputSessionId || readiness.ticket()?.let { it == admission } == false) {
            isActive = false
            throw CancellationException("input session $editor is no longer current")
        }
    }

    companion object {
        private val current = ThreadLocal<InputCommandOwner?>()

        /** The owner of the command running on this thread. */
        @JvmStatic
        fun requireOwner(): InputCommandOwner =
            current.get() ?: throw IllegalStateException("no input command is running on this thread")
    }
}
