package com.melrorio.xime.plugin.core.lua

/** Clipboard reading for plugins with the clipboard_read capability. */
interface ClipboardHostApi {
    fun getText(): String?
}
