/*
 * Quick-send entry that xime.quick_send.list turns into a Lua table of numbers and strings.
 */
package com.melrorio.xime.plugin.core.lua

data class QuickSendItem(
    val id: Long,
    val text: String,
    val code: String = "",
    val timestamp: Long,
    val isPinned: Boolean,
)
