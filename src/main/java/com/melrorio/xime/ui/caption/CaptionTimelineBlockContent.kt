/*
 * Holds the arguments for one TimelineBlock call and passes them on unchanged, in the same order,
 * each time the instance is invoked inside composition.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// 以捕获的参数重新组合 [TimelineBlock]。
internal class CaptionTimelineBlockContent(
    private val turn: Turn,
    private val start: Dp,
    private val end: Dp,
    private val height: Dp,
    private val color: Color,
    private val lane: Int,
    private val onClick: ((Turn) -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        TimelineBlock(turn, start, end, height, color, lane, onClick)
    }
}
