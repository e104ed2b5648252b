/*
 * Reacts to each emitted value according to classId: 0 clears the held state, 4 and any other id
 * reset it to an empty list, and 1, 2 and 3 call the held function depending on a Boolean
 * emission.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Flow collectors of the keyboard view that update or run the held state; [classId] selects which. */
class KeyboardViewDeletePendingCollector(val deletePending: MutableState<Any?>, val classId: Int) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        val state = deletePending
        when (classId) {
            0 -> {
                state.value = null
            }
            1 -> if (value as Boolean) {
                val action = state.value as (() -> Unit)?
                if (action != null) {
                    action.invoke()
                }
            }
            // Unlike id 1, ids 2 and 3 expect the held value to be a non-null function.
            2 -> if (value as Boolean) {
                (state.value as () -> Unit).invoke()
            }
            3 -> if (!(value as Boolean)) {
                (state.value as () -> Unit).invoke()
            }
            4 -> {
                state.value = emptyList<Any?>()
            }
            else -> {
                state.value = emptyList<Any?>()
            }
        }
    }
}
