/*
 * Tracks at most one pending clipboard image preview and publishes it through a StateFlow.
 * offerScreenshot screens a screenshot by its key, its age and the current pending preview before
 * publishing it; dismiss clears the preview and moves its key into lastCopyKey. Both methods are
 * synchronized because they read and write the same key fields.
 */
package com.melrorio.xime.clipboard

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// 图片预览决策状态机
class ClipboardImagePreviewState(lastCopyKey: String?) {
    private val _preview = MutableStateFlow<ClipboardImage?>(null)
    val preview: StateFlow<ClipboardImage?> = _preview.asStateFlow()

    // 已处理过的预览键，用于去重
    private var lastCopyKey: String? = lastCopyKey
    private var lastScreenshotKey: String? = null
    // 当前待展示预览的键；dismiss 时转存到 lastCopyKey
    private var pendingKey: String? = null
    // 当前预览是否已展示
    var presented: Boolean = false
        private set
    // 生效的最大时效（毫秒）：默认 300 秒，截图 60 秒
    var currentMaxAge: Long = 300000L
        private set

    @Synchronized
    fun offerScreenshot(image: ClipboardImage, nowMs: Long) {
        val key = "shot:${image.timestamp}:${image.uri}"
        if (key == lastCopyKey) return
        if (key == pendingKey || key == lastScreenshotKey) return
        // 只接受 60 秒内、且不超前当前时间 5 秒以上的截图
        val ts = image.timestamp
        // With nowMs 100000, ts 50000 passes, ts 30000 is too old, and ts 106000 is 6 seconds
        // ahead, so it is rejected.
        if (!(ts > 0L && nowMs - ts < 60000L && ts - nowMs <= 5000L)) return
        // A pending preview that is not a screenshot is never replaced here.
        if (pendingKey != null && !pendingKey!!.startsWith("shot:")) return
        lastScreenshotKey = key
        pendingKey = key
        presented = false
        currentMaxAge = 60000L
        _preview.value = image
    }

    // uri 非 null 时仅当与当前预览一致才清；为 null 时无条件清。
    // 待展示的键转存为 lastCopyKey，防止同一预览再次出现。
    @Synchronized
    fun dismiss(fromUri: String? = null) {
        if (fromUri != null && _preview.value?.uri != fromUri) return
        pendingKey?.let { lastCopyKey = it }
        pendingKey = null
        presented = false
        _preview.value = null
    }
}
