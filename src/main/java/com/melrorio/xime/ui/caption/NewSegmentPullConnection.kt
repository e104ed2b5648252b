/*
 * Turns drag movement that a scrolling child leaves unused into pull progress held in a shared
 * MutableFloatState. The UI reads that same state. Before the child scrolls, onPreScroll takes
 * back progress when the drag reverses. After the child scrolls, onPostScroll adds the leftover
 * movement toward the pull. On release, onPreFling clears the progress and starts a new segment if
 * the limit was reached.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * 拉出新段的嵌套滚动连接：拖动时滚动未消费的上拉量累积为进度（上限 1.2×limit），
 * 跨过 limit 时震动提示；松手时进度归零，若已达到 limit 则开始新的一段。
 */
internal class NewSegmentPullConnection(
    private val pulled: MutableFloatState,
    private val limit: Float,
    private val haptic: HapticFeedback,
    private val onNewSegment: () -> Unit,
) : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (source == NestedScrollSource.Drag) {
            // 滚动未消费的上拉量计入进度。
            val up = -minOf(available.x, available.y)
            // The larger negative component counts as the pull. Available (0, −30) gives up = 30,
            // and (−5, 10) gives 5. If both components are non-negative, nothing is consumed.
            if (up <= 0f) return Offset.Zero
            val before = pulled.floatValue
            // The cap is 1.2 × limit. With limit 300, pulled 340 and up 50, the result is 360, not
            // 390.
            pulled.floatValue = minOf(limit * 1.2f, pulled.floatValue + up)
            // 刚跨过阈值时震动一次。
            if (before < limit && pulled.floatValue >= limit) {
                // Checking before against limit fires the vibration only on the step that crosses
                // the limit. It does not fire again while the pull stays above it.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            // The whole component of the more negative axis is reported as consumed, so any parent
            // sees none of it. For example, (0, −30) is returned as (0, −30).
            return if (available.y <= available.x) Offset(0f, available.y) else Offset(available.x, 0f)
        }
        return Offset.Zero
    }

    /**
     * Returning Velocity.Zero leaves the entire fling velocity to the child.
     */
    override suspend fun onPreFling(available: Velocity): Velocity {
        val reached = pulled.floatValue >= limit
        // Progress is reset on every release, so a pull that falls short simply retracts and does
        // not trigger a segment.
        pulled.floatValue = 0f
        if (reached) onNewSegment()
        return Velocity.Zero
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (pulled.floatValue <= 0f || source != NestedScrollSource.Drag) return Offset.Zero
        // 已有进度时，反向拖动先收回进度并消费这部分滚动。
        val toward = kotlin.math.max(available.x, available.y)
        // The direction opposite the pull is positive here. If neither component is positive, the
        // drag continues the pull and is left for onPostScroll.
        if (toward <= 0f) return Offset.Zero
        // Only as much as the progress holds is taken back. With pulled 20 and available (0, 50),
        // eat is 20, pulled becomes 0, and the child still receives the remaining 30.
        val eat = minOf(toward, pulled.floatValue)
        pulled.floatValue -= eat
        return if (available.y >= available.x) Offset(0f, eat) else Offset(eat, 0f)
    }
}
