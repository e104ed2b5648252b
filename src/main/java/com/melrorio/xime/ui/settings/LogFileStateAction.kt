/*
 * A no-argument action that deletes, shares or saves whichever log file the UI state holds as
 * selected at the moment it runs.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.State
import com.melrorio.xime.viewmodel.LogViewerUiState
import com.melrorio.xime.viewmodel.LogViewerViewModel

/** Acts on the log file currently selected in [state]. */
internal class LogFileStateAction(
    private val model: LogViewerViewModel,
    private val state: State<LogViewerUiState>,
    private val kind: Kind,
) : () -> Unit {
    enum class Kind { DELETE, SHARE, SAVE }

    override fun invoke() {
        // Reads state.value on every call instead of capturing the file once, so the action
        // follows later changes to the selection, including a cleared one.
        when (kind) {
            Kind.DELETE -> model.deleteLogFile(state.value.selectedLogFile)
            Kind.SHARE -> model.shareLogFile(state.value.selectedLogFile)
            Kind.SAVE -> model.saveToDownloads(state.value.selectedLogFile)
        }
    }
}
