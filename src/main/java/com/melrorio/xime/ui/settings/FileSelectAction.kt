/*
 * Holds one file so that a file callback can later run without any arguments.
 */
package com.melrorio.xime.ui.settings

import java.io.File

internal class FileSelectAction(
    private val onSelect: (File) -> Unit,
    private val file: File,
) : () -> Unit {
    override fun invoke() { onSelect(file) }
}
