package com.melrorio.xime.plugin

import android.content.Context
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.core.lua.QuickSendHostApi
import com.melrorio.xime.plugin.core.lua.QuickSendItem

/**
 * Android 端宿主快捷消息 API 实现：列出剪贴板里的快捷发送条目（固定的记录）。
 */
class QuickSendHostApiImpl(private val context: Context) : QuickSendHostApi {

    /**
     * The quick-send items as the clipboard lists them now, newest first.
     */
    override fun list(): List<QuickSendItem> {
        return ClipboardManager.getInstance(context).quickSendItems.value.map {
            QuickSendItem(it.id, it.text, it.code, it.timestamp, it.isPinned)
        }
    }
}
