/*
 * Decides when a downloaded word revision may be applied automatically, and holds a shared IO
 * coroutine scope and atomic flag.
 */
package com.melrorio.xime.settings

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CellWordAutoUpdate {
    /**
     * True only when downloaded and applied revisions differ while both selections still equal
     * what was applied.
     */
    internal fun shouldApply(state: CellDictionaryState): Boolean =
        state.downloadedWordRevision != state.appliedWordRevision &&
            state.selected == state.applied &&
            state.selectedEnglish == state.appliedEnglish

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val running = AtomicBoolean(false)
}
