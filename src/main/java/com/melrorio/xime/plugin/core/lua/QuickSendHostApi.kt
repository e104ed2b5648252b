package com.melrorio.xime.plugin.core.lua

/** The quick-send list for plugins with the quick_send_read capability. */
interface QuickSendHostApi {
    fun list(): List<QuickSendItem>
}
