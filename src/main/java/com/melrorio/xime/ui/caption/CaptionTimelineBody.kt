/*
 * Lays out a horizontally scrollable stack of equal-height rows spaced 10dp apart: one row per
 * speaker and an optional last row for unassigned blocks. Every block arrives as a triple of
 * block, left offset and width that the caller has already computed, so this code only places the
 * blocks. Speaker rows look up their list by speaker id and are colored from the speaker's color
 * index. The unassigned row uses the theme outline color and passes no click handler.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A speaker whose id has no entry in blocksBySpeaker still gets a full-height row with no blocks,
 * so row positions always follow the order of speakers.
 */
internal class CaptionTimelineBody(
    private val scrollState: ScrollState,
    private val startPadding: Dp,
    private val containerWidth: Dp,
    private val speakers: List<SpeakerUi>,
    private val showUnassigned: Boolean,
    private val rowHeight: Dp,
    private val blocksBySpeaker: Map<Int, List<Triple<Block, Dp, Dp>>>,
    private val lane: Int,
    private val onBlockClick: ((Turn) -> Unit)?,
    private val unassignedBlocks: List<Triple<Block, Dp, Dp>>,
) {
    @Composable
    operator fun invoke() {
        // Scrolling uses the caller's scrollState, so whoever owns that state reads and drives
        // this same horizontal position. The inner content width is containerWidth minus 150dp
        // minus startPadding; for example, 400dp with 16dp padding gives 234dp.
        Box(
            Modifier.horizontalScroll(scrollState),
            contentAlignment = Alignment.TopStart,
        ) {
            // 内容区宽度：容器宽减去 150dp，再减去左侧留白。
            Column(
                Modifier.width((containerWidth - 150.dp) - startPadding),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // 每个说话人一行：彩色块。
                speakers.forEach { sp ->
                    Box(Modifier.fillMaxWidth().height(rowHeight), contentAlignment = Alignment.TopStart) {
                        (blocksBySpeaker[sp.id] ?: emptyList()).forEach { (b, left, width) ->
                            TimelineBlock(b.turn, left, width, rowHeight, speakerColor(sp.colorIndex), lane, onBlockClick)
                        }
                    }
                }

                // 底部一行：未标注的轮次（由 [showUnassigned] 控制）。
                if (showUnassigned) {
                    // This row is composed only when showUnassigned is true, and it is always
                    // placed after every speaker row.
                    Box(Modifier.fillMaxWidth().height(rowHeight), contentAlignment = Alignment.TopStart) {
                        // Each block here is given onClick = null and the outline color, whatever
                        // turn it holds.
                        unassignedBlocks.forEach { (b, left, width) ->
                            TimelineBlock(b.turn, left, width, rowHeight, MaterialTheme.colorScheme.outline, lane, onClick = null)
                        }
                    }
                }
            }
        }
    }
}
