/*
 * Drives one gesture of the rubber band through the band's shared fields. RubberBandDragMove
 * handles the touch-slop crossing and writes a blocked flag. The follow loop then moves the band
 * until the finger lifts, and release decides whether onTrigger fires.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import kotlin.jvm.internal.Ref

/**
 * 橡皮筋拖动的单次手势循环体。
 *
 * 按下时停掉正在运行的回弹动画并从当前显示值恢复状态；越过横向触摸阈值后跟手移动，
 * 松手时结算，未被反向阻断且 release 返回 true 时调用 onTrigger。
 */
class RubberBandDragGesture(
    private val band: RubberBand,
    private val enabled: () -> Boolean,
    private val direction: () -> Float,
    private val onTrigger: () -> Unit,
) {
    suspend fun AwaitPointerEventScope.invoke() {
        val down = awaitFirstDown(requireUnconsumed = false)
        // 打断正在运行的回弹动画，并从当前显示值恢复内部状态
        band.job?.cancel()
        // raw is kept at twice the shown value. For example, shown 30 gives raw 60, so the drag
        // resumes from what is on screen.
        band.raw = band.shown / 0.5f
        band.armed = pullReleases(band.shown, band.threshold)
        if (enabled()) {
            // 在拖动开始时锁定方向
            val trigDir = direction()
            band.direction = trigDir
            val blocked = Ref.BooleanRef()
            // Returns null if the pointer lifts, or if its change is consumed elsewhere, before
            // slop is crossed. That case falls through to the wait loop below.
            val change = awaitHorizontalTouchSlopOrCancellation(down.id) { c, over ->
                RubberBandDragMove(trigDir, blocked, band).invoke(c, over)
            }
            if (change != null) {
                // 在 Initial 阶段跟手，手指抬起时结束
                var up = false
                while (true) {
                    // The Initial pass lets the band see each move before child elements do, and
                    // consuming the change keeps the children from scrolling too.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // If the tracked pointer is missing from an event, the loop ends with up still
                    // false, and that value is passed to release.
                    val c = event.changes.firstOrNull { it.id == change.id } ?: break
                    if (!c.pressed) {
                        c.consume()
                        up = true
                        break
                    }
                    // Once a reverse start has set blocked, the band stays still for the rest of
                    // this gesture, but its events are still consumed.
                    if (!blocked.element) band.move(c.positionChange().x)
                    c.consume()
                }
                val ok = band.release(up)
                if (ok && !blocked.element) onTrigger()
                return
            }
        }
        // 未进入拖动：等所有手指抬起
        while (true) {
            val cur = currentEvent
            // currentEvent is checked first, so a gesture whose fingers are already up ends
            // without waiting.
            if (cur.changes.isEmpty() || cur.changes.none { it.pressed }) break
            awaitPointerEvent(PointerEventPass.Final)
        }
        // 未由嵌套滚动接管时回位
        if (!band.nested) band.release(false)
    }
}
