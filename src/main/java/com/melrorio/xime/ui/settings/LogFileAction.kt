/*
 * A no-argument action that either shares the given log file or saves it to Downloads through the
 * view model. Which one is fixed by the kind given at construction.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.viewmodel.LogViewerViewModel
import java.io.File

internal class LogFileAction(
    private val model: LogViewerViewModel,
    private val file: File,
    private val kind: Kind,
) : () -> Unit {
    enum class Kind { SHARE, SAVE }

    override fun invoke() {
        when (kind) {
            Kind.SHARE -> model.shareLogFile(file)
            Kind.SAVE -> model.saveToDownloads(file)
        }
    }
}
