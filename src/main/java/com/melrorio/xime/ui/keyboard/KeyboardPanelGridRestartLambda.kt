/*
 * Builds the paged quick action menu. It works out a column count and one or two rows from the
 * available size and the font scale, cuts the items into pages, shows them in a HorizontalPager
 * with page dots, and centres a grid box sized from those counts. Inline editing changes several
 * choices: columns are not trimmed to the item count, the indicator space is always reserved, and
 * pager scrolling is disabled while an item is dragged. During a drag, a coroutine turns pages
 * when the pointer rests near an edge. Horizontal drags the pager cannot use are consumed by an
 * outer wrapper and by an inner handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min

@Composable
fun KeyboardPanelGrid(
    allItems: List<KeyboardPanelActionEntry>,
    isLandscape: Boolean,
    textTertiary: Color,
    modifier: Modifier = Modifier,
    editing: Boolean = false,
    itemContent: @Composable (KeyboardPanelActionEntry, Modifier) -> Unit,
) {
    // Returning early for an empty list avoids a column count of min(0, columns) = 0 and an empty
    // page list further down.
    if (allItems.isEmpty()) {
        return
    }

    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The short label slot is only used in landscape at modest font scales.
        val compactLabels = if (isLandscape) LocalDensity.current.fontScale <= 1.3f else false
        // Worked cell heights: in portrait at font scale 1 the height is 32 + 36 = 68 dp. In
        // landscape at font scale 1.2 it is 1.2 × 18 + 36 = 57.6 dp.
        val labelSlotHeight = if (compactLabels) 18f else 32f
        val cellHeight = (LocalDensity.current.fontScale * labelSlotHeight + 36f).dp
        // A wide layout needs at least 560 dp of width and too little height for two cells plus 24
        // dp, and only then are up to 8 columns allowed.
        val wideLayout = maxWidth >= 560.dp && maxHeight < cellHeight * 2 + 24.dp

        // Each column claims 64 dp scaled by the font scale plus an 8 dp gap, and adding 8 to the
        // width cancels the missing trailing gap. For example, 360 dp at scale 1 gives 368 / 72 =
        // 5.1, which truncates to 5 and is then capped to 4.
        var columns = ((maxWidth.value + 8f) / (LocalDensity.current.fontScale * 64f + 8f)).toInt()
            .coerceIn(1, if (wideLayout) 8 else 4)

        val inlineEditor = LocalInlineQuickActionEditor.current
        val isInlineEditing = inlineEditor != null
        // Outside inline editing a few items use only as many columns as they need, for example 3
        // items get 3 columns. While editing, the full column count is kept.
        if (!isInlineEditing) {
            columns = min(allItems.size, columns)
        }

        // One row is used when every item fits in one row outside editing, or when the height left
        // after a 16 dp indicator reserve cannot hold two cells and an 8 dp gap. For example, 150
        // − 16 = 134 < 68 × 2 + 8 = 144 gives one row. In landscape outside editing, with at most
        // two rows of items, the reserve is dropped.
        val singleRow = !isInlineEditing && allItems.size <= columns ||
            maxHeight - (if (isLandscape && !isInlineEditing && allItems.size <= columns * 2) 0.dp else 16.dp) < cellHeight * 2 + 8.dp

        val rows = if (singleRow) 1 else 2
        val pageSize = rows * columns
        // The last page may be short, for example 10 items with a page size of 8 give pages of 8
        // and 2.
        val pages = allItems.windowed(size = pageSize, step = pageSize, partialWindows = true)

        val pagerState = rememberPagerState { pages.size }
        // The drag coroutine below runs for a whole drag, so it reads the page count through this
        // state to see the current value without restarting.
        val latestPageCount = rememberUpdatedState(pages.size)
        // The edge zone is converted to pixels because the editor's pointer and menu area are
        // compared in pixels.
        val pageEdge = with(LocalDensity.current) { 28.dp.toPx() }
        val dragging = inlineEditor?.dragging

        // The effect restarts when a drag starts or ends. With no drag, the loop inside exits at
        // once.
        LaunchedEffect(dragging, pagerState) {
            scrollPagesWhileDragging(inlineEditor, pageEdge, pagerState, latestPageCount)
        }

        // The indicator row collapses to zero height only for a single page outside editing.
        val indicatorHeight = if (pages.size == 1 && !isInlineEditing) 0.dp else 16.dp
        // Each cell is given at least 104 dp here even when cellHeight is smaller, and the total
        // is capped to the available height. For example, 2 rows of 68 dp cells give 8 + 208 + 16
        // = 232 dp.
        val gridHeight = (8.dp * (rows - 1) + cellHeight.coerceAtLeast(104.dp) * rows + indicatorHeight).coerceAtMost(maxHeight)
        // Columns are at most 144 dp wide, for example 4 columns give 24 + 576 = 600 dp before the
        // cap to maxWidth.
        val gridWidth = (8.dp * (columns - 1) + 144.dp * columns).coerceAtMost(maxWidth)

        Box(
            modifier = Modifier.fillMaxSize().then(
                if (inlineEditor != null && inlineEditor.active) {
                    Modifier
                } else {
                    Modifier.swallowDeadHorizontalDrag(
                        rightDead = { !pagerState.canScrollBackward },
                        leftDead = { !pagerState.canScrollForward },
                    )
                },
            ),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.align(Alignment.Center).width(gridWidth).height(gridHeight),
            ) {
                HorizontalPager(
                    state = pagerState,
                    pageSpacing = 8.dp,
                    userScrollEnabled = inlineEditor?.dragging == null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .pointerInput(pagerState) {
                            awaitEachGesture {
                                // Moves are read on the Main pass, after the pager's own scroll (a
                                // move consumed before it cancels the pager's drag); a horizontal
                                // drag the pager leaves is consumed here, out of reach of the
                                // handlers round the grid.
                                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                                // The direction is decided once per gesture from movement summed
                                // across events, for example 10 px horizontal against 4 px
                                // vertical with an 8 px slop counts as horizontal. After that,
                                // every moving change in the gesture is consumed.
                                val touchSlop = viewConfiguration.touchSlop
                                var movedVertical = 0f
                                var movedHorizontal = 0f
                                var horizontalIntent = false
                                while (true) {
                                    val event = awaitPointerEvent(PointerEventPass.Main)
                                    // The loop ends when the first pointer is no longer reported,
                                    // or when it is lifted.
                                    val dragChange = event.changes.firstOrNull { it.id == down.id } ?: break
                                    val drag = dragChange.positionChange()
                                    val dx = drag.x
                                    val dy = drag.y
                                    if (!horizontalIntent) {
                                        movedHorizontal += dx
                                        movedVertical += dy
                                        val slopSatisfied = abs(movedHorizontal) >= touchSlop
                                        horizontalIntent = slopSatisfied && abs(movedHorizontal) > abs(movedVertical)
                                    }
                                    if (horizontalIntent) {
                                        // Only changes that actually moved are consumed.
                                        if (dragChange.positionChange() != Offset.Zero) {
                                            dragChange.consume()
                                        }
                                    }
                                    if (!dragChange.pressed) break
                                }
                            }
                        }
                        .testTag("menu-pages"),
                ) { page ->
                    KeyboardPanelGridPage(pages, page, rows, columns, itemContent)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.height(indicatorHeight),
                ) {
                    // With a single page no dots are drawn. During editing the row still keeps its
                    // 16 dp height.
                    if (pages.size > 1) {
                        for (index in 0 until pages.size) {
                            Box(
                                modifier = Modifier
                                    .size(
                                        if (index == pagerState.currentPage) {
                                            8.dp
                                        } else {
                                            6.dp
                                        },
                                    )
                                    .clip(shape = CircleShape)
                                    .background(
                                        color = if (index == pagerState.currentPage) {
                                            textTertiary
                                        } else {
                                            textTertiary.copy(alpha = 0.3f)
                                        },
                                    ),
                            )
                        }
                    }
                }
            }
        }
    }
}
