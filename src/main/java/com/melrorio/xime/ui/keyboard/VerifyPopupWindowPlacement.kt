/*
 * Checks that a popup window lands where its placement asks and keeps a shared correction offset
 * keyed by the keyboard window origin. The effect restarts whenever placement or popupView
 * changes.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.IntOffset
import com.melrorio.xime.util.FileLogger
import kotlin.math.abs

/**
 * 校验 [placement]：期望落点由 key 位置 + 宿主窗 origin 重建；
 * 与 popup 实际落点偏差超过 1px 即以修正位移吸收并记日志（节流 2s）。
 * 修正后再校验仍不符则恢复原修正。
 */
@Composable
internal fun VerifyPopupWindowPlacement(placement: PopupWindowPlacement, popupView: View) {
    LaunchedEffect(placement, popupView) {
        val windowOrigin = windowOrigin(placement.anchorView)
        // Read before any write so the second attempt can put it back.
        val rememberedOffset = PopupWindowCorrection.offsetFor(windowOrigin)
        // 至多校验两次：首次立即量，第二次先等两帧再量
        repeat(2) { attempt ->
            if (attempt > 0) repeat(2) { withFrameNanos { } }
            // If there is no settled location yet or no placed position, the effect ends and the
            // stored correction is left unchanged.
            val actual = popupView.settledScreenLocation() ?: return@LaunchedEffect
            val placed = placement.placed ?: return@LaunchedEffect
            // The origin is read again on each attempt, so a window that moved between attempts is
            // measured against its current position.
            val expected = windowOrigin(placement.anchorView) + placed
            val correction = PopupWindowCorrection.offsetFor(windowOrigin)
            val dx = expected.x - actual.x
            val dy = expected.y - actual.y
            // On the second attempt, falling within tolerance means the new correction worked, so
            // it is kept.
            if (abs(dx) <= 1 && abs(dy) <= 1) return@LaunchedEffect
            // Example: correction (0,0), expected (100,500), actual (100,488) gives dy 12 and a
            // new offset of (0,12), added on top of the current one.
            val nextOffset = IntOffset(correction.x + dx, correction.y + dy)
            val uptime = SystemClock.uptimeMillis()
            if (uptime - lastLogAt >= 2_000L) {
                lastLogAt = uptime
                FileLogger.w(
                    "PressBubble",
                    "popup-window: expected=$expected actual=$actual " +
                            "correction=$correction keyboardWindow=$windowOrigin",
                )
            }
            if (attempt == 0) {
                // A zero offset is stored as no entry at all.
                PopupWindowCorrection.entry =
                    if (nextOffset == IntOffset.Zero) null else PopupWindowCorrection.Entry(windowOrigin, nextOffset)
            } else {
                // 修正后仍不符：恢复校验前的修正
                PopupWindowCorrection.entry =
                    if (rememberedOffset == IntOffset.Zero) null
                    else PopupWindowCorrection.Entry(windowOrigin, rememberedOffset)
                return@LaunchedEffect
            }
        }
    }
}
