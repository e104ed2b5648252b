/*
 * Tracks one touch gesture on the Initial pass. The first down sets touching to true, and the
 * pointer's movement is then accumulated. Once the motion counts as vertical, each vertical step
 * goes to the vertical ScrollState and is consumed. On release, touching is cleared and lastTouch
 * is stamped, and CaptionTimelineCollector reads these for its two-second wait.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import kotlin.math.abs

private const val verticalAxisDominance = 2f // 竖轴主导倍数。
private const val verticalDragTrigger = 3f // 取 [trackCaptionDrag] 内竖轴成立阈值 = touchSlop × 此倍数。

internal suspend fun AwaitPointerEventScope.trackCaptionDrag(
    touchSlop: Float,
    vertical: ScrollState,
    touching: MutableState<Boolean>,
    lastTouch: MutableLongState,
) {
    awaitFirstDown(false, PointerEventPass.Initial)
    touching.value = true
    var dX = 0f
    var dY = 0f
    var verticalDrag = false // 方向只判定一次
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull()
        if (change == null || !change.pressed) break
        val delta = change.position - change.previousPosition
        dX += delta.x
        dY += delta.y
        // Example: with a touchSlop of 8, |dY| must exceed 24 px and also exceed twice |dX|. dY 30
        // with dX 10 qualifies, but dX 20 does not.
        if (!verticalDrag && abs(dY) > touchSlop * verticalDragTrigger && abs(dY) > abs(dX) * verticalAxisDominance) {
            verticalDrag = true
        }
        if (verticalDrag) {
            // 纵向拖动交给 [vertical] 滚动，并消费该事件。
            vertical.dispatchRawDelta(-delta.y)
            change.consume()
        }
    }
    // 松手：清除触屏状态并记录松手时刻。
    touching.value = false
    lastTouch.longValue = System.currentTimeMillis()
}
