/*
 * Logs capture statistics every five seconds while captions are listening, then reposts itself on
 * controller.main, so one initial post starts the loop.
 */
package com.melrorio.xime.ui.caption

import android.os.SystemClock

import com.melrorio.xime.util.FileLogger

/** 定时诊断日志：每 5s 记录 chunks/峰值/静音/距上次文本时间/文本行数。 */
class DiagnosticsLog(private val controller: CaptionController) : Runnable {
    override fun run() {
        if (controller.status == CaptionController.Status.Listening) {
            // -1 means no text has arrived yet, because a lastTextAt of 0 is treated as unset.
            val sinceText = if (controller.lastTextAt == 0L) -1L else SystemClock.elapsedRealtime() - controller.lastTextAt
            FileLogger.i("Caption",
                "diag chunks=${controller.chunks} peak=${"%.3f".format(controller.peakSinceLog)} " +
                "silenced=${controller.micTaken} sinceText=${sinceText}ms lines=${controller.segments.size}")
        }
        // The peak is reset on every tick, even when not listening, so each logged peak covers
        // only the last interval.
        controller.peakSinceLog = 0f
        controller.main.postDelayed(this, 5_000L)
    }
}
