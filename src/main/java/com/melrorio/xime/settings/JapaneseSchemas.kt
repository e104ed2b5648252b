/*
 * Unpacks the bundled azooKey dictionary archive into the Rime directory, replacing what was
 * there, then writes a version marker.
 */
package com.melrorio.xime.settings

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/** 日语方案的 azooKey 词库 */
object JapaneseSchemas {

    /** 把 `azookey/dictionary.zip`（[open] 按名字给出）解压进 rime 目录的 azookey/dictionary，并记下词库版本 */
    @Throws(IOException::class)
    fun installAzooKeyDictionary(rimeDir: File, open: (String) -> InputStream) {
        val dir = File(rimeDir, "azookey/dictionary")
        // Clearing first keeps files missing from a newer archive from lingering.
        dir.deleteRecursively()
        dir.mkdirs()
        ZipInputStream(open("azookey/dictionary.zip").buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        // The marker is written only after every entry is copied, so an IOException mid-unpack
        // leaves no marker.
        File(dir, ".cyime-version").writeText("7776faa0dc60bea48b2e24824d6e45924bed3a85a0b8263d7d4859d39f9a9745")
    }
}
