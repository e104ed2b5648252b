/*
 * Receives the outcome of one offline translation: either text or an error message.
 */
package com.melrorio.xime.plugin.core.lua

/** 离线翻译结果回调。 */
interface OfflineTranslateListener {
    fun onDone(text: String)
    fun onError(message: String)
}
