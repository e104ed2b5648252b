/*
 * Every five seconds, marks the mic muted while listening with no loud input for over 15 s (e.g.
 * 20 s since lastLoudAt), then reposts itself.
 */
package com.melrorio.xime.ui.caption

import android.os.SystemClock

/** 麦克风静音轮询：每 5s 检查是否超 15s 无大音量输入，更新 micMuted 状态。 */
class MicMuteCheck(private val controller: CaptionController) : Runnable {
    override fun run() {
        controller.micMuted = controller.status == CaptionController.Status.Listening &&
            SystemClock.elapsedRealtime() - controller.lastLoudAt > 15_000L
        controller.main.postDelayed(this, 5_000L)
    }
}
