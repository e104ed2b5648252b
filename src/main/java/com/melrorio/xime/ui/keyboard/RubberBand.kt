/*
 * Turns drag deltas into a damped, capped offset and springs it back on release. move accumulates
 * the drag in raw and derives shown from it. armed holds whether the last move was past the
 * threshold, so the haptic pulse fires only on the move that crosses in. release reports whether
 * the pull counted, resets raw and armed, and animates shown back to zero in a coroutine kept in
 * job.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sign

/**
 * 橡皮筋回弹：拖动时按 0.5 比例做阻尼平移，幅度封顶 1.5×阈值；松手后 150ms 平滑归零。
 * direction 限定拉动方向（>0 只能向正向拉，<0 只能向负向拉，0 不限）。
 * 显示偏移 shown 拉过阈值时触发一次触感反馈；松手时若仍过阈值则视为触发。
 */
class RubberBand(
    val scope: CoroutineScope,
    val haptic: HapticFeedback,
    val threshold: Float,
) {
    var shown by mutableFloatStateOf(0f)
    var raw = 0f
    var armed = false
    var job: Job? = null
    var direction = 0f
    var nested = false

    fun move(delta: Float) {
        raw += delta
        if (direction > 0f) { if (raw < 0f) raw = 0f }
        else if (direction < 0f) { if (raw > 0f) raw = 0f }
        val sign = sign(raw); val abs = abs(raw)
        // Example with threshold 40: raw 100 shows 50, while raw 200 would show 100 but is capped
        // at 60.
        val displayAbs = if (abs * 0.5f > threshold * 1.5f) threshold * 1.5f else abs * 0.5f
        shown = sign * displayAbs
        val currently = pullReleases(shown, threshold)
        if (currently && !armed) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        armed = currently
    }

    fun release(declared: Boolean): Boolean {
        val fired = declared && pullReleases(shown, threshold)
        raw = 0f
        armed = false
        // Cancelling first stops an earlier return animation from writing shown alongside the new
        // one.
        job?.cancel()
        val from = shown
        // At rest there is nothing to animate, so no job is launched.
        if (from == 0f) return fired
        job = scope.launch {
            animate(from, 0f, animationSpec = tween(durationMillis = 150)) { value, _ ->
                shown = value
            }
            shown = 0f
        }
        return fired
    }
}

/** Whether a band shown [shown] px off its rest is pulled past its [threshold] (either way). */
internal fun pullReleases(shown: Float, threshold: Float): Boolean = abs(shown) >= threshold
