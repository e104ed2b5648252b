/*
 * Lays out the timeline card body inside box constraints. A vertically scrolling column holds an
 * optional folded-TV notice and a row that pairs a fixed 150dp label column with the caller's
 * timeline slot. A FAB overlay sits in the bottom-end corner. Track count and content height are
 * worked out first, so short content can be centered vertically. The overlay fades out while the
 * chat panel or the sidebar is open.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * 时间轴卡片内容：左侧声道标签列 + 右侧时间轴，右下角浮动 FAB。
 */

@Composable
internal fun BoxWithConstraintsScope.CaptionTimelineBody(
    speakingNow: List<*>,
    speakers: List<SpeakerUi>,
    trackHeight: Dp,
    foldedTvCount: Int,
    scrollState: ScrollState,
    onSpeakerClick: (SpeakerUi) -> Unit,
    isChatOpen: MutableState<Boolean>,
    isSidebarOpen: State<Boolean>,
    timelineContent: @Composable (maxWidth: Dp, hasSpeakingNow: Boolean) -> Unit,
    fabContent: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // speakingNow is only checked for emptiness here. Its elements are never read, and a non-empty
    // list adds one extra track.
    val hasSpeakingNow = speakingNow.isNotEmpty()
    val trackCount = speakers.size + (if (hasSpeakingNow) 1 else 0)
    // This estimate follows the layout below: tracks are 10dp apart and the notice adds 28dp.
    // Example: 3 speakers, someone speaking, trackHeight 60dp and 2 folded TVs give 4 tracks, so
    // 10×3 + 60×4 + 28 = 298dp.
    val contentHeight = 10.dp * (trackCount - 1) + trackHeight * trackCount +
        (if (foldedTvCount > 0) 28.dp else 0.dp)

    // The leading spacer is half the spare height. With maxHeight 500dp and contentHeight 298dp it
    // is (500−298)/2 = 101dp. When content is taller than the box, the spacer clamps to 0 and the
    // column scrolls instead.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 内容不足一屏时垂直居中
        Spacer(Modifier.height(((this@CaptionTimelineBody.maxHeight - contentHeight) / 2).coerceAtLeast(0.dp)))

        // The notice is held to 28dp so its height matches the 28dp term in contentHeight.
        if (foldedTvCount > 0) {
            Text(
                "（电视声 ×$foldedTvCount 已折叠）",
                modifier = Modifier.height(28.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp
            )
        }

        // ── 轨道行：标签列固定左侧，时间轴区域在右侧 ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧声道标签列（固定）
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.width(150.dp)
            ) {
                // The list index is passed on so label colors follow list order. The column's 10dp
                // spacing is the same gap counted in contentHeight.
                speakers.forEachIndexed { index, speaker ->
                    TrackLabel(speaker, index, trackHeight, onSpeakerClick)
                }

                // The speaking-now row is added after every speaker label at the same trackHeight,
                // so it sits at the bottom of the label column.
                if (hasSpeakingNow) {
                    Box(
                        modifier = Modifier.height(trackHeight).fillMaxWidth().padding(start = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text("正在说", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 20.sp)
                    }
                }
            }

            // 右侧时间轴
            SelectionContainer(modifier = Modifier.weight(1f)) {
                // The slot receives the box's full maxWidth, not the narrower width it actually
                // gets beside the 150dp label column. It also receives the speaking-now flag, so
                // it can draw the matching extra track.
                timelineContent(this@CaptionTimelineBody.maxWidth, hasSpeakingNow)
            }
        }
    }

    // ── FAB 控制按钮（右下角）─────────────────────────────
    // 侧边栏开启或聊天面板打开时隐藏 FAB 操作按钮
    AnimatedVisibility(
        visible = !isChatOpen.value && !isSidebarOpen.value,
        modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp),
        enter = fadeIn(),
        exit = fadeOut(),
        content = fabContent
    )
}
