package com.melrorio.xime.settings

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

/** The installed cell dictionaries under [root] (filesDir/cell-dictionaries). */
class CellDictionaryStore(val root: File) {

    companion object {
        /** Held around every read-modify-save of the store. */
        @JvmField
        val lock = Any()

        /** SHA-256 of [bytes], lower-case hex. */
        @JvmStatic
        fun digest(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        /** Replaces [target] by [text] (UTF-8) through a temporary file beside it, so readers never see half a file. */
        @JvmStatic
        fun writeAtomic(target: File, text: String) {
            target.parentFile?.mkdirs()
            val temporary = File.createTempFile(".cell-", ".tmp", target.parentFile)
            try {
                temporary.writeText(text, Charsets.UTF_8)
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } finally {
                temporary.delete()
            }
        }
    }
}
