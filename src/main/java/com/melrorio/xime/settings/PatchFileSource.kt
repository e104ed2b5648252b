package com.melrorio.xime.settings

import java.io.File
import java.io.FileInputStream

/**
 * Supplies the content of [file]: its text for kind 0, an opened stream otherwise.
 */
class PatchFileSource(val file: File, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        // Any kind other than 0 opens a stream the caller must close.
        return when (kind) {
            0 -> file.readText(Charsets.UTF_8)
            1 -> FileInputStream(file)
            else -> FileInputStream(file)
        }
    }
}
