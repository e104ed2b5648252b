/*
 * Keeps one package name and an elapsed-realtime stamp, and reports whether that package is still
 * within ten minutes of the stamp. disarm drops the mark and unregisters any screen-off receiver.
 */
package com.melrorio.xime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.os.SystemClock

/**
 * 按包名与时间记录可恢复的语音胶囊，超出时间窗口或清除后失效。
 */
class VoicePillResume(private val context: Context) {
    private var mark: VoicePillResumeMark? = null
    private var screenOffReceiver: BroadcastReceiver? = null
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() }

    /** 该包名是否仍在恢复窗口（10 分钟）内；包名为 null 或无记录时返回 false。 */
    fun appliesTo(packageName: String?): Boolean {
        val now = nowMs()
        val m = mark
        return m != null && packageName != null && m.packageName == packageName &&
            now - m.atMs in 0L..600_000L
    }

    /** 清除记录并注销息屏广播接收器。 */
    fun disarm() {
        mark = null
        // runCatching absorbs the exception thrown when the receiver is no longer registered.
        screenOffReceiver?.let { runCatching { context.unregisterReceiver(it) } }
        screenOffReceiver = null
    }
}
