/*
 * A callback that takes a log file and passes it to one view model operation, chosen at
 * construction. The operation is select, share, save or delete, so one class serves every per-file
 * button.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.viewmodel.LogViewerViewModel
import java.io.File

internal class LogFileSelectAction(
    private val model: LogViewerViewModel,
    private val kind: Kind,
) : (File) -> Unit {
    enum class Kind { SELECT, SHARE, SAVE, DELETE }

    override fun invoke(file: File) {
        when (kind) {
            Kind.SELECT -> model.selectLogFile(file)
            Kind.SHARE -> model.shareLogFile(file)
            Kind.SAVE -> model.saveToDownloads(file)
            Kind.DELETE -> model.deleteLogFile(file)
        }
    }
}
