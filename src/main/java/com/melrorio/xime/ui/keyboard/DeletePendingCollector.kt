/*
 * Acts on deletePending for each emitted value, as kind selects: mode 0 sets it to null, modes 1
 * and 2 invoke the stored callback when the value is true, mode 3 invokes it when the value is
 * false, and every other mode resets it to an empty list.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class DeletePendingCollector(private val deletePending: MutableState<*>, private val kind: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (deletePending as MutableState<(() -> Unit)?>).value = null
            1 -> if (value as Boolean) (deletePending.value as (() -> Unit)?)?.invoke()
            2 -> if (value as Boolean) (deletePending.value as (() -> Unit)).invoke()
            3 -> if (!(value as Boolean)) (deletePending.value as (() -> Unit)).invoke()
            4 -> (deletePending as MutableState<List<Any?>>).value = emptyList()
            else -> (deletePending as MutableState<List<Any?>>).value = emptyList()
        }
    }
}
