package com.melrorio.xime.ui.keyboard

import kotlin.collections.ArrayDeque

/**
 * Delete action over the picked faces: [classId] 0 clears them and sends "delete";
 * otherwise the last pick is handed to [function] and popped when it comes back unchanged.
 */
internal class KaomojiDeleteOrPopAction(
    private val classId: Int,
    private val deque: ArrayDeque<String>,
    private val function: (String?) -> String?
) : () -> Unit {
    override fun invoke() {
        when (this.classId) {
            0 -> {
                // The deque is emptied before "delete" is sent, so the history is already empty
                // when function runs.
                this.deque.clear()
                function("delete")
            }
            else -> {
                val last = this.deque.lastOrNull()
                val commitDelete =
                    function(last)
                // Pops only when function echoes the last pick back; any other result, or an empty
                // deque, drops every tracked pick.
                if (last != null && commitDelete == last) {
                    this.deque.removeLast()
                } else {
                    this.deque.clear()
                }
            }
        }
    }
}
