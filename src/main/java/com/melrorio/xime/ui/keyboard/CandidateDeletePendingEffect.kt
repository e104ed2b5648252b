/*
 * Turns changes in a value read from candidateState into updates of deletePending. The kind
 * argument picks two things: the selector index passed along with candidateState, and the
 * DeletePendingCollector mode that handles each snapshotFlow emission.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.navigation.compose.`NavHostKt$$ExternalSyntheticLambda7`
import kotlinx.coroutines.flow.drop

suspend fun candidateDeletePendingEffect(kind: Int, candidateState: State<Any?>, deletePending: MutableState<Any?>) {
    // drop(1) skips the value already present when collection starts
    when (kind) {
        0 -> snapshotFlow(`NavHostKt$$ExternalSyntheticLambda7`(candidateState, 11)).drop(1).collect(DeletePendingCollector(deletePending, 0))
        // Only this branch keeps the starting value, so collector mode 3 may invoke the stored
        // callback at once if that value is false.
        1 -> snapshotFlow(`NavHostKt$$ExternalSyntheticLambda7`(candidateState, 12)).collect(DeletePendingCollector(deletePending, 3))
        2 -> snapshotFlow(`NavHostKt$$ExternalSyntheticLambda7`(candidateState, 14)).drop(1).collect(DeletePendingCollector(deletePending, 4))
        else -> snapshotFlow(`NavHostKt$$ExternalSyntheticLambda7`(candidateState, 15)).drop(1).collect(DeletePendingCollector(deletePending, 5))
    }
}
