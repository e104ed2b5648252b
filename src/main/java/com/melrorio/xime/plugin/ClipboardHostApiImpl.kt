/*
 * Lets Lua plugins read the current clipboard text through the shared clipboard manager. No text
 * and a failed read both come back as null.
 */
package com.melrorio.xime.plugin

import android.content.Context

import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.core.lua.ClipboardHostApi

/** Android 端宿主剪贴板 API 实现，为 Lua 插件提供剪贴板内容读取能力 */
class ClipboardHostApiImpl(context: Context) : ClipboardHostApi {
    private val clipboardManager: ClipboardManager =
        ClipboardManager.getInstance(context)

    override fun getText(): String? {
        return try {
            val text = clipboardManager.getCurrentClipboardText()
            // Empty text also becomes null, so callers see a single "nothing" value.
            if (text.isNullOrEmpty()) null else text
        } catch (_: Exception) {
            null
        }
    }
}
