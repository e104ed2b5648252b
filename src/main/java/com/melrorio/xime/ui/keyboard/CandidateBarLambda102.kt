/*
 * Receives a newly visible list, records its size in the given Compose state, and then passes the
 * list on to one optional callback picked by classId. The size is written before the null check,
 * so the state tracks the count even when no callback is set.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

// Stores the size of the visible list and forwards it:
// classId 0 to onVisibleCandidatesChanged, otherwise to onVisibleAssociationsChanged.
internal class CandidateBarLambda102(
    private val callbacks: CandidateBarCallbacks,
    private val state: MutableState<Int>,
    private val classId: Int
) : Function1<List<String>, Unit> {

    override fun invoke(list: List<String>) {
        // Any classId other than 0 takes the associations path.
        when (this.classId) {
            0 -> {
                this.state.value = list.size
                val onVisibleCandidatesChanged: Function1<List<String>, Unit>? =
                    this.callbacks.onVisibleCandidatesChanged
                if (onVisibleCandidatesChanged != null) {
                    onVisibleCandidatesChanged(list)
                }
            }
            else -> {
                this.state.value = list.size
                val onVisibleAssociationsChanged: Function1<List<String>, Unit>? =
                    this.callbacks.onVisibleAssociationsChanged
                if (onVisibleAssociationsChanged != null) {
                    onVisibleAssociationsChanged(list)
                }
            }
        }
    }
}
