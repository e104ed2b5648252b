/*
 * Runs one of three state updates chosen by classId on three untyped states, casting their values
 * only at call time.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

class CandidateStateActions(
    private val collapsing: MutableState<Any?>,
    private val collapseAction: MutableState<Any?>,
    private val expandAction: MutableState<Any?>,
    private val classId: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val state = expandAction
        val state1 = collapseAction
        val state2 = collapsing
        // Case 0 throws if collapsing holds null or a non-Boolean. When collapsing is true and the
        // collapse value is null, the call returns without invoking anything.
        when (classId) {
            0 -> {
                // 折叠中调用收回（可能为空），否则调用展开
                if (state2.value as Boolean) (state1.value as (() -> Unit)? ?: return).invoke() else (state.value as () -> Unit).invoke()
            }
            // Both states are set to true before the expand value runs, so that callback already
            // sees them set.
            1 -> {
                state1.value = true
                state2.value = true
                (state.value as (() -> Unit)?)?.invoke()
            }
            else -> {
                state2.value = true
                state1.value = true
                state.value = false
            }
        }
    }
}
