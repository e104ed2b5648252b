/*
 * Screen-level actions for the log viewer: reload the file list, clear all logs, or close the open
 * file. The last one edits the view model's state directly instead of calling a method.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.viewmodel.LogViewerViewModel
import kotlinx.coroutines.flow.update

internal class LogViewerAction(
    private val model: LogViewerViewModel,
    private val kind: Kind,
) : () -> Unit {
    enum class Kind { REFRESH, CLEAR_ALL, CLEAR_SELECTION }

    override fun invoke() {
        when (kind) {
            Kind.REFRESH -> model.loadLogFiles()
            Kind.CLEAR_ALL -> model.clearAllLogs()
            // Leaves the opened file and drops its loaded content
            Kind.CLEAR_SELECTION -> model._uiState.update {
                it.copy(
                    selectedLogFile = null,
                    logContent = "",
                    logLines = emptyList(),
                    isLoading = false,
                    errorMessage = null,
                )
            }
        }
    }
}
