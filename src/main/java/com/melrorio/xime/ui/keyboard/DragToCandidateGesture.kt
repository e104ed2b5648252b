/*
 * Two pointer loops for the keyboard UI. dragAcrossCandidates watches one pointer on the Initial
 * pass and marks it as a drag once it moves far enough. From then on it maps each position into
 * the space shared by the candidates, hit-tests the candidate targets, and publishes a drag line
 * and hovered bounds. On release it runs the hit candidate's action. selectSplitChips works on the
 * Main pass and sorts each press into a tap, a scroll or a range selection. A tap or range either
 * adds or removes chips, and the selected list stays sorted through binary-search insertion.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.layout.LayoutCoordinates

import com.melrorio.xime.gloss.CandidateGlossary

import kotlin.math.abs

/**
 * 在按键内读取一次完整拖拽；越过阈值后把候选框的命中结果写入拖拽线与悬停边界，
 * 抬起时触发命中的候选。
 */
internal suspend fun AwaitPointerEventScope.dragAcrossCandidates(
    coordinates: Array<LayoutCoordinates?>,
    space: KeyDragSpace,
    targets: CandidateDropTargets,
    currentArea: MutableState<() -> Rect>,
    currentFraction: MutableState<Number>,
) {
    // The Initial pass sees the pointer before descendant handlers do, and requireUnconsumed =
    // false still accepts a press that something has already consumed.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var moved = false
    try {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // If the tracked pointer drops out of the event, the loop ends without invoking any
            // hit.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            val up = !change.pressed
            val position = change.position
            // When the layout is detached there is no mapping, so nothing is drawn and only the
            // pointer's release ends the loop.
            val coords = coordinates[0]?.takeIf { it.isAttached }
            if (!moved) {
                // 位移超过当前区域宽或高的 currentFraction 比例才算拖动
                val bounds = currentArea.value()
                // For example, with a 100×60 area and a fraction of 0.2, the pointer must move
                // more than 20 px horizontally or more than 12 px vertically. A zero-sized area
                // never counts as moved, and once moved is true it stays true.
                val threshold = currentFraction.value.toFloat()
                val dragX = position.x - down.position.x
                val dragY = position.y - down.position.y
                moved = bounds.width > 0f &&
                    bounds.height > 0f &&
                    (abs(dragX) > bounds.width * threshold ||
                        abs(dragY) > bounds.height * threshold)
            }
            if (moved && coords != null) {
                change.consume()
                // The pointer position is converted into the space's coordinates, so the hit test
                // and the line share one frame.
                val point = space.point(coords, position)
                val hit = targets.at(point)
                CandidateGlossary.t9DragSwap.value = hit != null
                val keySize = size
                // The line runs from the key's centre, taken from this scope's size, to the
                // pointer.
                targets.dragLine = space.point(
                    coords,
                    Offset(keySize.width / 2f, keySize.height / 2f),
                ) to point
                targets.hoveredBounds = hit?.first
                if (up) {
                    // A release over no target, or over a target with a null action, just ends the
                    // gesture.
                    hit?.second?.invoke()
                    break
                }
            } else if (up) {
                break
            }
        }
    } finally {
        // The finally block also runs on cancellation. The line and hover are cleared only after a
        // drag, since only a drag writes them.
        CandidateGlossary.t9DragSwap.value = false
        if (moved) {
            targets.dragLine = null
            targets.hoveredBounds = null
        }
    }
}

/**
 * 在 Main 阶段处理芯片的点选与拖选。起点不在芯片上、事件已被消费，
 * 或可滚动且纵向位移不小于横向位移时视为滚动，不改选中项。
 */
internal suspend fun AwaitPointerEventScope.selectSplitChips(
    selected: SnapshotStateList<Int>,
    scrollState: ScrollState,
    boundsByIndex: Map<Int, Rect>,
    hoveredState: MutableState<Int?>,
) {
    var gesture = SplitGesture.PENDING
    val down = awaitFirstDown()
    val initial = findChipAt(boundsByIndex, hoveredState, down.position)
    // The starting chip sets the mode for the whole gesture: starting on a selected chip removes
    // chips, otherwise chips are added.
    val remove = initial != null && initial in selected

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == down.id } ?: return
        val position = change.position

        if (!change.pressed) {
            // A tap toggles a chip only if the gesture never left PENDING and the release was not
            // consumed.
            if (
                gesture == SplitGesture.PENDING &&
                initial != null &&
                !change.isConsumed
            ) {
                if (remove) {
                    selected.remove(initial)
                } else {
                    // The list stays sorted. For example, with [1,4] and initial 3, binarySearch
                    // returns -2, so 3 is inserted at index 1, giving [1,3,4].
                    val index = selected.binarySearch(initial)
                    if (index < 0) selected.add(-index - 1, initial)
                }
            }
            return
        }

        if (gesture == SplitGesture.PENDING) {
            when {
                // If another handler consumed the change before the touch slop was passed, the
                // gesture is treated as a scroll.
                change.isConsumed -> gesture = SplitGesture.SCROLL
                (position - down.position).getDistance() > viewConfiguration.touchSlop -> {
                    // A press that starts off a chip is a scroll. So is a press on a scrollable
                    // row when the movement is at least as vertical as horizontal, with ties
                    // counting as vertical.
                    gesture = if (
                        initial == null ||
                        scrollState.maxValue > 0 && abs(position.y - down.position.y) >= abs(position.x - down.position.x)
                    ) SplitGesture.SCROLL else SplitGesture.SELECT
                }
            }
        }

        // Scroll gestures and still-pending ones only wait for the release.
        if (gesture != SplitGesture.SELECT) continue
        change.consume()
        val index = findChipAt(boundsByIndex, hoveredState, position) ?: continue
        // initial cannot be null here, because SELECT requires a starting chip. For example,
        // initial 5 and current 2 apply to 2..5. Chips changed earlier stay changed when the range
        // shrinks.
        for (value in minOf(initial!!, index)..maxOf(initial, index)) {
            if (remove) {
                selected.remove(value)
            } else if (value !in selected) {
                val insertion = selected.binarySearch(value)
                if (insertion < 0) selected.add(-insertion - 1, value)
            }
        }
    }
}
