/*
 * Tracks a vertical drag that resizes the clipboard panel in either direction. It listens on the
 * Main pass, so child handlers see each event first. Only screen Y is tracked, and the velocity
 * tracker receives points with x fixed at 0. After the travel passes the slop, each move sets
 * expansion.height from the finger's screen Y, and the finally block settles a started drag with
 * finishDrag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs

/**
 * 剪贴板面板展开手势：在 [PointerEventPass.Main] 追踪按下，触点的屏幕 Y 经 [coordinates] 求得。
 * 纵向位移超过 touch slop 后开始拖拽，随后按手指屏幕 Y 1:1 调整面板高度；结束时以纵向速度结算。
 */
suspend fun AwaitPointerEventScope.clipboardPanelExpandGesture(
    expansion: ClipboardPanelExpansion,
    coordinates: Array<LayoutCoordinates?>,
    scope: PointerInputScope,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
    // If no screen Y can be derived for the down, the gesture ends without tracking.
    val startY = screenY(coordinates, scope, down.position.y) ?: return
    val tracker = VelocityTracker()
    tracker.addPosition(down.uptimeMillis, Offset(0f, startY))
    var dragging = false
    var released = false
    try {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            val pressed = change.pressed
            // 该指针已被别的处理者消费时退出。
            if (change.isConsumed) break
            val y = screenY(coordinates, scope, change.position.y) ?: break
            tracker.addPosition(change.uptimeMillis, Offset(0f, y))
            // Only absolute vertical travel is checked, so an upward or a downward drag can start
            // it, and only while the pointer is still down.
            if (!dragging && pressed && abs(y - startY) > viewConfiguration.touchSlop / density) {
                expansion.beginDrag(startY)
                dragging = true
            }
            if (dragging) {
                val drag = expansion.drag
                if (drag != null) {
                    val bounds = drag.bounds
                    // An upward drag grows the panel: startHeight 300, startScreenY 800 and the
                    // finger at 700 give 400, clamped to collapsed..expanded.
                    expansion.height = (drag.startHeight + drag.startScreenY - y)
                        .coerceIn(bounds.collapsed.toFloat(), bounds.expanded.toFloat())
                }
                change.consume()
            }
            if (!pressed) {
                released = true
                break
            }
            if (!dragging) {
                // 未起拖时，在 Final pass 确认该指针未被其他处理者消费。
                val finalEvent = awaitPointerEvent(PointerEventPass.Final)
                val finalChange = finalEvent.changes.firstOrNull { it.id == down.id }
                if (finalChange == null || finalChange.isConsumed) break
            }
        }
    } finally {
        if (dragging) {
            // Passes !released, which is true when the drag ended without a pointer up, for
            // example after another handler consumed the change or the coroutine was cancelled.
            expansion.finishDrag(
                tracker.calculateVelocity(Velocity(Float.MAX_VALUE, Float.MAX_VALUE)).y,
                !released,
            )
        }
    }
}
