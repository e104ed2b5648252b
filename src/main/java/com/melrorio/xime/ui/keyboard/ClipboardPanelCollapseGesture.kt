/*
 * Drives a downward drag that shrinks the clipboard panel while the list inside it is scrolled to
 * the top. It listens on the Initial pass, so it sees each event before child handlers and can
 * claim the pointer before the list scrolls. Long presses, a second finger, sideways drags and
 * changes consumed elsewhere all make it give up. Once dragging, each move sets expansion.height
 * from the finger's screen Y, and the finally block settles any started drag through finishDrag
 * with the vertical velocity.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs

/**
 * 剪贴板面板折叠手势：在 [PointerEventPass.Initial] 捕获按下，仅当 [enabled] 为真、[atTop] 返回 true
 * 且面板高于折叠高度时才追踪。触点以 [coordinates] 映射到屏幕坐标。超过 touch slop 的明确向下、
 * 以纵向为主的拖动开始拖拽，随后按手指屏幕 Y 1:1 调整面板高度；结束时以纵向速度结算。
 */
suspend fun AwaitPointerEventScope.clipboardPanelCollapseGesture(
    expansion: ClipboardPanelExpansion,
    enabled: State<Boolean>,
    atTop: State<() -> Boolean>,
    coordinates: Array<LayoutCoordinates?>,
    scope: PointerInputScope,
) {
    // requireUnconsumed = false lets tracking begin even when another handler has already consumed
    // the down.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // 门控未开、列表不在顶部或面板已处于折叠高度时不捕获。
    if (!enabled.value || !atTop.value() || expansion.height <= expansion.bounds.collapsed) return
    // A null screen point ends the gesture before anything is tracked or consumed.
    val startPx = screenPoint(coordinates, scope, down.position) ?: return
    val tracker = VelocityTracker()
    tracker.addPosition(down.uptimeMillis, startPx)
    var dragging = false
    var released = false
    try {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // 有其他指针按下（多指）时放弃。
            if (event.changes.any { it.id != down.id && it.pressed }) break
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (change.isConsumed) break // 别的处理者已消费
            if (!enabled.value) break
            val now = screenPoint(coordinates, scope, change.position) ?: break
            tracker.addPosition(change.uptimeMillis, now)
            if (!dragging) {
                // 长按交给列表项处理。
                if (change.uptimeMillis - down.uptimeMillis >= viewConfiguration.longPressTimeoutMillis) break
                val delta = now - startPx
                // The threshold is touchSlop divided by density, and it is compared against the
                // delta in the screen coordinates returned by screenPoint.
                val slop = viewConfiguration.touchSlop / density
                if (abs(delta.x) > slop || abs(delta.y) > slop) {
                    // 只接管明确向下、以纵向为主的拖动。
                    if (delta.y <= slop) break
                    // Vertical travel must exceed 1.1 times horizontal travel: dx 20 and dy 21
                    // gives 21 <= 22, so the gesture is abandoned.
                    if (delta.y <= abs(delta.x) * 1.1f) break
                    // atTop is checked again because the list may have scrolled between the down
                    // and the moment the slop was crossed.
                    if (!atTop.value()) break
                    expansion.beginDrag(startPx.y)
                    dragging = true
                }
            }
            if (dragging) {
                val drag = expansion.drag
                if (drag != null) {
                    val bounds = drag.bounds
                    // Height follows the finger 1:1 from the drag's start values: startHeight 300,
                    // startScreenY 800 and the finger at 850 give 250, which is then clamped to
                    // the collapsed..expanded range.
                    expansion.height = (drag.startHeight + drag.startScreenY - now.y)
                        .coerceIn(bounds.collapsed.toFloat(), bounds.expanded.toFloat())
                }
                // Consuming every change while dragging keeps the list underneath from also
                // scrolling.
                change.consume()
            }
            if (!change.pressed) {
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
            expansion.finishDrag(
                tracker.calculateVelocity(Velocity(Float.MAX_VALUE, Float.MAX_VALUE)).y,
                !released,
            )
        }
    }
}
