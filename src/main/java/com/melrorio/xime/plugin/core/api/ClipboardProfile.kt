package com.melrorio.xime.plugin.core.api

import java.security.MessageDigest

/** Clipboard text as it is offered to sync peers: the text, its SHA-256 and its UTF-8 size. */
data class ClipboardProfile(val text: String, val hash: String, val size: Long) {
    companion object {
        @JvmStatic
        fun fromText(text: String): ClipboardProfile {
            val bytes = text.toByteArray(Charsets.UTF_8)
            return ClipboardProfile(text, sha256Hex(bytes), bytes.size.toLong())
        }

        @JvmStatic
        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { formatByte(it) }

        @JvmStatic
        fun formatByte(b: Byte): String = "%02x".format(b)
    }
}
