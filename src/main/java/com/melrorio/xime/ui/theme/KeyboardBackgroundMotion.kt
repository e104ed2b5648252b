package com.melrorio.xime.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melrorio.xime.settings.BackgroundMotionEffect
import kotlin.math.abs
import kotlin.math.max

/**
 * 背景动效时间轴：按 [effect] 与每段时长 [shotMs] 推进；[elapsed] 为已推进的毫秒数，[slide] 为当前图片序号。
 */
class KeyboardBackgroundMotion(
    val effect: BackgroundMotionEffect,
    val shotMs: Long,
    val slides: List<String>,
    val placements: Map<String, String>,
) {
    val elapsed = androidx.compose.runtime.mutableLongStateOf(0L)
    val slide = androidx.compose.runtime.mutableIntStateOf(0)
    var covered by mutableStateOf(false)

    /** 当前时刻的动效变换。 */
    val transform: BackgroundMotionTransform
        get() = effect.at(elapsed.longValue, shotMs)

    /**
     * 以 50ms 为步长向前看 100–400ms，返回画面位移不超过半个像素的最长帧间隔；
     * 淡入淡出期间固定 50ms。
     */
    internal fun nextFrameIntervalMs(widthPx: Float, heightPx: Float): Long {
        val now = elapsed.longValue
        val current = effect.at(now, shotMs)
        if (current.fadeTo != null) {
            return 50L
        }
        var interval = 50L
        // Stops at the first fade or at the first step that moves more than half a pixel. At 150ms
        // with a 0.6px move, 100 is returned.
        for (ahead in 100L..400L step 50L) {
            val next = effect.at(now + ahead, shotMs)
            if (next.fadeTo != null) {
                break
            }
            val scaleDelta = abs(next.scale - current.scale)
            // A scale change counts as half of scaleDelta times the size along each axis.
            val dx = abs(next.shiftX - current.shiftX) * widthPx + scaleDelta * widthPx / 2f
            val dy = abs(next.shiftY - current.shiftY) * heightPx + scaleDelta * heightPx / 2f
            if (max(dx, dy) > 0.5f) {
                break
            }
            interval = ahead
        }
        return interval
    }
}
