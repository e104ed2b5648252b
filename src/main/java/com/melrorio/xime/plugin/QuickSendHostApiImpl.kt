package com.melrorio.xime.plugin

import com.melrorio.xime.plugin.core.lua.QuickSendHostApi
import com.melrorio.xime.plugin.core.lua.QuickSendItem

/**
 * Android 端宿主快捷消息 API 实现，当前返回空列表。
 */
class QuickSendHostApiImpl : QuickSendHostApi {

    /**
     * Always empty, so Lua plugins see no quick-send items.
     */
    override fun list(): List<QuickSendItem> {
        return emptyList()
    }
}
