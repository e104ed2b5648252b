package com.melrorio.xime.plugin.core.lua

/**
 * 插件 Lua 侧的离线翻译 host API。
 *
 * 翻译结果通过 [OfflineTranslateListener] 回调返回。
 */
interface OfflineTranslateHostApi {
    fun status(from: String, to: String): OfflineTranslateStatus
    /** Null when the download is running or done; otherwise why it can't be. */
    fun download(from: String, to: String): String?
    /**
     * The returned id is the value cancel() takes.
     */
    fun translate(text: String, from: String, to: String, listener: OfflineTranslateListener): Int
    fun cancel(id: Int)

    companion object {
        // State strings for OfflineTranslateStatus.state.
        const val STATE_UNSUPPORTED = "unsupported"
        const val STATE_MISSING = "missing"
        const val STATE_DOWNLOADING = "downloading"
        const val STATE_READY = "ready"
    }
}
