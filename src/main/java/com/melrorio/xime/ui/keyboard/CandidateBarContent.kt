/*
 * Lays out the keyboard's candidate bar in two parts. The first part is a composable extension on
 * BoxWithConstraintsScope. It measures candidate widths and picks a window of indices that fits
 * the bar, which may be split into a left and a right band around a gap. It caches that window
 * with remember and records its first index after composition. It then either passes the result to
 * ScrollableCandidateRow or draws fixed Rows of CandidateItem for each band. The second part is a
 * private class that keeps all bar settings as constructor values; its invoke() composes the whole
 * bar row from left to right. Both parts report back through the MutableState objects they are
 * given: selected-item bounds go to stateC/stateD, the bar width goes to sizeState, and indices
 * picked by long-press or delete go to selectState/startState.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import com.melrorio.xime.settings.CandidateCommentMode
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardHide
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.speech.RecognitionState

/**
 * Draws the candidates that fit inside this box's constraints. The candidate texts come from
 * firstList followed by secondList, and the comments come from candidates, matched by index.
 * stateA is an x offset that converts the host's split zone in pair into bar pixels; a NaN offset
 * turns the split off. When comments are enabled and there is no split, the content goes to
 * ScrollableCandidateRow. Otherwise one Row is drawn per zone. The selected item's window bounds
 * are written into stateC and flagged in stateD.
 */
@Composable
internal fun BoxWithConstraintsScope.CandidateBarContent(
    pair: Pair<Float, Float>?,
    density: Density,
    textSize: TextUnit,
    commentMode: CandidateCommentMode,
    candidates: List<String>,
    firstList: List<String>,
    secondList: List<String>,
    selectedIndex: Int?,
    startIndex: Int,
    showComments: Boolean,
    commentsEnabled: Boolean,
    measurer: TextMeasurer,
    widths: CandidateTextWidths,
    style: TextStyle,
    flagA: Boolean,
    fontSizeA: Dp,
    fontSizeB: Dp,
    flagB: Boolean,
    callbacks: CandidateBarCallbacks,
    onDismiss: () -> Unit,
    visuals: CandidateBarVisuals,
    extra: Any?,
    onScroll: () -> Unit,
    stateA: MutableState<Float>,
    flagC: Boolean,
    stateB: MutableState<Boolean>,
    stateC: MutableState<Rect?>,
    stateD: MutableState<Boolean>,
) {
    // Translate the host's split zone into this bar's coordinates; drop it when it is too narrow.
    val zoneOffset = pair?.takeUnless { stateA.value.isNaN() }
    // Example: pair (300f, 420f), stateA 60f, maxWidth 1000 gives start 240 and end 360, so the
    // split is (240, 360). The left band is 240 px wide and the right band starts at x 360.
    val split: Pair<Int, Int>? = if (zoneOffset != null) {
        val start = (zoneOffset.first - stateA.value).coerceIn(
            0f,
            constraints.maxWidth.toFloat(),
        )
        // end is clamped to at least start, so the computed gap width can never be negative, even
        // if the zone's right edge lies left of its start after translation.
        val end = (zoneOffset.second - stateA.value).coerceIn(
            start,
            constraints.maxWidth.toFloat(),
        )
        // A split needs a gap of at least one pixel and a left band wider than zero. A zone that
        // begins at or before the bar's left edge clamps start to 0, and the bar then falls back
        // to a single strip.
        if (end - start >= 1f && start > 0f) {
            start.toInt() to end.toInt()
        } else {
            null
        }
    } else {
        null
    }
    // When this returns false, the comment list below becomes empty. Every width is then measured
    // without comments, no comment text reaches the items, and the correction map is also emptied.
    val commentsVisible = candidateCommentsVisible(
        maxWidth.value,
        density.fontScale,
        textSize.value,
        commentMode,
    )
    // Comments are looked up by the same index as visibleCandidates, so index i of this list
    // belongs to candidate i. Missing entries are handled with getOrNull/getOrElse wherever they
    // are read.
    val retainedCommentBacking = if (commentsVisible) {
        candidates
    } else {
        emptyList()
    }
    // Indices below firstList.size are primary candidates; higher indices are association entries.
    // Code further down uses that boundary to route clicks, numbering, long-press and corrections.
    val visibleCandidates = firstList + secondList
    // A selection inside the visible candidates is used as it is. Otherwise the start index is used
    // if it falls in the first list, and 0 if not.
    val knownSelectedIndex = selectedIndex
        ?.takeIf { it in visibleCandidates.indices }
        ?: if (startIndex in firstList.indices) {
            startIndex
        } else {
            0
        }
    // A selection outside the visible candidates highlights nothing.
    val highlightedIndex = if (selectedIndex != null && selectedIndex !in visibleCandidates.indices) {
        -1
    } else {
        // Example: with 5 primary and 3 association entries, selectedIndex 9 is outside 0..7.
        // knownSelectedIndex becomes startIndex if it lies in 0..4 (else 0), but highlightedIndex
        // is -1, so the window still centres on a candidate while nothing is highlighted. With
        // selectedIndex null, both values are equal.
        knownSelectedIndex
    }
    // Creates a new viewport object whenever the primary list or the comment backing changes, so
    // the remembered first index does not carry over to a different candidate set.
    val stripViewport = remember(firstList, retainedCommentBacking) {
        CandidateStripViewport()
    }
    val learned = LocalLearnedCandidates.current
    val corrections = LocalCorrectedCandidates.current
    // Corrections are hidden together with comments: when comments are not visible, every item
    // gets an empty correction string.
    val visibleCorrections = if (commentsVisible) corrections else emptyMap()
    val scheme = LocalCorrectionFullScheme.current
    // Used here only as a key of the layout cache below, so a change in row height forces the
    // window to be recomputed.
    val contentHeight = LocalCandidateRowHeight.current.value - 4f
    val primaryCount = firstList.size
    val viewportWidth = constraints.maxWidth
    val candidateFontFamily = AppFonts.candidateFontFamily
    val commentFontFamily = AppFonts.commentFontFamily
    // Recomputed only when one of these keys changes. The width caches created inside live for a
    // single computation, so a text is measured at most once per recomputation and the
    // measurements are thrown away with the block.
    val cachedLayout = remember(
        contentHeight,
        stripViewport,
        visibleCandidates,
        primaryCount,
        retainedCommentBacking,
        showComments,
        commentsEnabled,
        knownSelectedIndex,
        highlightedIndex,
        textSize,
        density,
        measurer,
        widths,
        style,
        flagA,
        fontSizeA,
        fontSizeB,
        viewportWidth,
        candidateFontFamily,
        commentFontFamily,
        split,
        learned,
        visibleCorrections,
        scheme,
        flagB,
    ) {
        // Comment and candidate widths are kept in separate maps keyed by string. Both are
        // measured with the same style at textSize, so the split only keeps the two kinds of
        // string apart.
        val commentWidths = hashMapOf<String, Int>()
        val textWidths = hashMapOf<String, Int>()
        fun measuredWidth(text: String, cache: HashMap<String, Int>): Int =
            cache.getOrPut(text) {
                measurer.measure(text, style.copy(fontSize = textSize)).size.width
            }
        // Horizontal padding applied on each side of every candidate, converted from fontSizeB to
        // whole pixels.
        val padding = with(density) { fontSizeB.roundToPx() }

        // Width of a candidate with its comment beside it.
        fun shownWidth(index: Int): Int {
            // Numbering is requested only for primary indices and only when flagA is set;
            // association entries are always measured without it.
            val text = candidateNumberedText(
                visibleCandidates[index],
                flagA && index < firstList.size,
                index,
            )
            val comment = retainedCommentBacking.getOrNull(index).orEmpty()
            val commentWidth = if (comment.isEmpty()) 0 else measuredWidth(comment, commentWidths)
            // Example: a 80 px text, a 40 px comment and 6 px padding give 80 + 40 + 12 = 132 px.
            // With an empty comment the result is 92 px.
            return measuredWidth(text, textWidths) + commentWidth + padding * 2
        }

        // Width of a candidate with its comment stacked under it, or null without a comment.
        val visibleAt: ((Int) -> Int?)? = if (showComments && retainedCommentBacking.isNotEmpty()) {
            { index: Int ->
                retainedCommentBacking.getOrNull(index)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { comment ->
                        val text = candidateNumberedText(
                            visibleCandidates[index],
                            flagA && index < firstList.size,
                            index,
                        )
                        // Stacked layout: the wider of text and comment, plus padding on both
                        // sides. Example: text 80, comment 40, padding 6 gives 92 px, narrower
                        // than the side-by-side 132 px. The function value is null when comments
                        // are not shown or none are retained; for a single index it returns null
                        // when that comment is missing or empty.
                        maxOf(
                            measuredWidth(text, textWidths),
                            measuredWidth(comment, commentWidths),
                        ) + padding * 2
                    }
            }
        } else {
            null
        }
        val measuredFits = hashMapOf<Int, CandidateFit?>()
        // Narrowest width a candidate can take, used for the last one that only partly fits.
        val viableAt: ((Int) -> Int)? = if ((commentsEnabled && split == null) || visibleAt != null) {
            { index: Int -> visibleAt?.invoke(index) ?: shownWidth(index) }
        } else {
            // Exists in scroll mode, or whenever stacked widths are available. For indices without
            // a stacked width it falls back to the side-by-side width. When null, a candidate that
            // overflows is never counted.
            null
        }
        // Spacing between neighbouring candidates in pixels. It is the same value the fixed Row
        // later applies with spacedBy(fontSizeA), so measured and drawn layouts agree.
        val gap = with(density) { fontSizeA.roundToPx() }

        // Counts the candidates from [from] that fit into [available] pixels.
        fun countFitting(from: Int, available: Int, widthAt: (Int) -> Int): Int {
            // Greedy count. Example: available 300, gap 10, widths 120, 100, 90. The counts are
            // 120 (1), then 230 (2), then 330, which is too wide. If viableAt gives 60 for the
            // third item, 230 + 10 + 60 = 300 still fits and the count is 3. The loop never counts
            // past the end of visibleCandidates and can return 0.
            var used = 0
            var count = 0
            while (from + count < visibleCandidates.size) {
                val index = from + count
                // The first candidate counted gets no leading gap; every later one pays one gap
                // before its width.
                val before = used + if (count == 0) 0 else gap
                used = before + widthAt(index)
                if (used <= available) {
                    count++
                    continue
                }
                // A candidate that does not fit at full width is counted once if its narrowest
                // width fits, and the loop stops there in either case. So at most one partial
                // candidate ends a run.
                if (viableAt != null && viableAt(index) + before <= available) {
                    count++
                }
                break
            }
            return count
        }

        // Split mode: the left band is split.first pixels wide and the right band takes the space
        // after split.second. Candidates fill the left band first and then continue into the right
        // band.
        val visibleSplit = if (split != null) {
            val itemCount = visibleCandidates.size
            val leftWidth = split.first
            val rightWidth = constraints.maxWidth - split.second
            fun fill(start: Int): CandidateWindowSplit {
                val leftCount = countFitting(start, leftWidth, ::shownWidth)
                val rightCount = countFitting(start + leftCount, rightWidth, ::shownWidth)
                // The window always holds at least one item when start is a valid index, even if
                // nothing fits, and it is clipped to itemCount. leftCount records where the right
                // band starts.
                val end = (start + (leftCount + rightCount).coerceAtLeast(1)).coerceAtMost(itemCount)
                return CandidateWindowSplit(start until end, leftCount)
            }
            // With no candidates, the window is empty and no item is drawn in either band.
            if (itemCount <= 0) {
                CandidateWindowSplit(IntRange.EMPTY, 0)
            } else {
                // Filling starts from the earlier of the selection and the last recorded first
                // index, which keeps the strip steady while the selection moves inside it.
                // Example: firstIndex 4 with selection 9, where fill(4) covers 4..7, misses 9, so
                // the window is refilled from 9.
                val selected = knownSelectedIndex.takeIf { it in 0 until itemCount } ?: 0
                val first = stripViewport.firstIndex.coerceIn(0, itemCount - 1)
                val attempt = fill(minOf(selected, first))
                if (selected in attempt.range) attempt else fill(selected)
            }
        } else {
            val itemCount = visibleCandidates.size
            val availableWidth = constraints.maxWidth
            // An empty list or a zero-width box gives an empty range.
            val range = if (itemCount > 0 && availableWidth > 0) {
                val selected = knownSelectedIndex.takeIf { it in 0 until itemCount } ?: 0
                val first = stripViewport.firstIndex.coerceIn(0, itemCount - 1)
                // A selection before the remembered start moves the window so that it begins at
                // the selection, and it holds at least one item.
                if (selected < first) {
                    selected until selected + countFitting(selected, availableWidth, ::shownWidth).coerceAtLeast(1)
                } else {
                    // Otherwise the window keeps its remembered start, and is kept as it is if the
                    // selection falls inside it.
                    val end = first + countFitting(first, availableWidth, ::shownWidth).coerceAtLeast(1)
                    if (selected < end) {
                        first until end
                    } else {
                        // Fill backwards so that the selected candidate ends the window.
                        var width = viableAt?.invoke(selected) ?: shownWidth(selected)
                        var start = selected
                        // Example: width 300, gap 10, selected candidate 100, earlier candidates
                        // 90 then 120. The total goes 100, then 200 (start moves back one), then
                        // 330 > 300, so the window is the two candidates ending at the selection.
                        while (start > 0) {
                            width += gap + shownWidth(start - 1)
                            if (width > availableWidth) {
                                break
                            }
                            start--
                        }
                        start..selected
                    }
                }
            } else {
                IntRange.EMPTY
            }
            // leftCount is set to Int.MAX_VALUE without a split. The band switch in fittedCount
            // only runs when a split exists, so this value is never compared there.
            CandidateWindowSplit(range, Int.MAX_VALUE)
        }
        val range = visibleSplit.range
        // Scroll mode is chosen by the same condition that later picks ScrollableCandidateRow, and
        // fittedCount is not computed in that mode.
        val scrollMode = commentsEnabled && split == null
        val fittedCount = if (scrollMode) {
            0
        } else {
            // Walks the window and subtracts each width plus gap from the current band. When the
            // count reaches leftCount, the band switches to the right band's width. It stops at
            // the first candidate that overflows.
            var available = split?.first ?: constraints.maxWidth
            var count = 0
            for (index in range) {
                if (split != null && count == visibleSplit.leftCount) {
                    available = constraints.maxWidth - split.second
                }
                val width = shownWidth(index)
                if (width > available) {
                    // With flagC and no split, an overflowing candidate whose stacked width still
                    // fits is counted before stopping. A candidate without a stacked width uses
                    // Int.MAX_VALUE and is never counted.
                    if (flagC && split == null && (visibleAt?.invoke(index) ?: Int.MAX_VALUE) <= available) {
                        count++
                    }
                    break
                }
                available -= width + gap
                count++
            }
            count
        }
        // With flagB in scroll mode, the row is cut to one item past the window's last index.
        // Example: window 3..6 out of 20 gives 8 items (indices 0..7). Otherwise every candidate
        // is handed on.
        val shownCount = if (flagB && scrollMode && !range.isEmpty()) {
            (range.last + 2).coerceAtMost(visibleCandidates.size)
        } else {
            visibleCandidates.size
        }
        // Space left after the trailing candidates that fit into the viewport.
        val tailPadding = if (scrollMode && shownCount > 0 && constraints.maxWidth > 0) {
            // Starts at the last shown candidate and adds earlier ones while they still fit the
            // viewport. Example: viewport 1000, gap 10, last widths 300, 250, 400 give 300, 560,
            // 970, so 30 px are left. A last candidate as wide as the viewport or wider leaves 0.
            var index = shownCount - 1
            var used = shownWidth(index)
            if (used < constraints.maxWidth) {
                while (index > 0) {
                    val next = used + gap + shownWidth(index - 1)
                    if (next > constraints.maxWidth) {
                        break
                    }
                    index--
                    used = next
                }
                constraints.maxWidth - used
            } else {
                0
            }
        } else {
            0
        }
        // Bundles the window, the fitted count, the tail space, the stacked-width function, the
        // fits map and the shown count. All of these are read back below.
        CandidateStripWindow(
            visibleSplit,
            fittedCount,
            tailPadding,
            visibleAt,
            measuredFits.entries
                .mapNotNull { (index, fit) -> fit?.let { index to it } }
                .toMap(),
            shownCount,
        )
    }
    val split2 = cachedLayout.split
    val fits = cachedLayout.fits
    val shownCount = cachedLayout.shownCount
    val visibleRange = split2.range
    val leftCount = split2.leftCount
    // After each successful composition, records where the window starts so that the next
    // computation of cachedLayout continues from it. An empty window leaves the previous value in
    // place.
    SideEffect {
        if (!visibleRange.isEmpty()) {
            stripViewport.firstIndex = visibleRange.first
        }
    }
    // Each zone pairs its indices with the x offset of its band. With a split, the left part of
    // the window sits at 0 and the rest starts at split.second.
    val candidateZones = if (split == null) {
        listOf(visibleRange.toList() to 0)
    } else {
        listOf(
            visibleRange.take(leftCount) to 0,
            visibleRange.drop(leftCount) to split.second,
        )
    }
    // True when no drop target currently reports hovered bounds; together with stateB it decides
    // how the items are drawn while idle.
    val inactiveBarZoneHovered = CandidateDropTargets.shared
        .hoveredBounds == null
    if (commentsEnabled && split == null) {
        // Once the window reaches the last candidate, onDismiss runs one time for each new
        // candidate count. rememberUpdatedState makes the effect call the latest lambda without
        // restarting it.
        if (flagB &&
            visibleCandidates.isNotEmpty() &&
            visibleRange.last >= visibleCandidates.size - 1
        ) {
            val currentOnDismiss = rememberUpdatedState(onDismiss)
            LaunchedEffect(visibleCandidates.size) {
                currentOnDismiss.value()
            }
        }
        // Passes only the prefix chosen by shownCount. The window range and the tail space still
        // refer to the full index space.
        val displayedCandidates = if (shownCount < visibleCandidates.size) {
            visibleCandidates.subList(fromIndex = 0, toIndex = shownCount)
        } else {
            visibleCandidates
        }
        val availableWidth = cachedLayout.tailPadding
        val glossBodyWidthAt = cachedLayout.glossBodyWidthAt
        val shouldClearSurface = inactiveBarZoneHovered &&
            !stateB.value
        // Remembered without keys so the row always gets the same lambda. It writes the reported
        // bounds to stateC and raises stateD, the same as the positioned callback in the fixed-row
        // branch.
        val clearDetection = remember<(Rect?) -> Unit> {
            { rect ->
                stateC.value = rect
                stateD.value = true
            }
        }
        // Lowers stateD; the same lambda instance is passed to the row on every recomposition.
        val resetDetection = remember<() -> Unit> {
            { stateD.value = false }
        }
        ScrollableCandidateRow(
            firstList,
            displayedCandidates,
            retainedCommentBacking,
            visuals,
            callbacks,
            textSize,
            knownSelectedIndex,
            flagA,
            fontSizeA,
            fontSizeB,
            visibleRange,
            availableWidth,
            glossBodyWidthAt,
            fits,
            extra,
            onScroll,
            onDismiss,
            visibleCorrections,
            shouldClearSurface,
            clearDetection,
            resetDetection,
            flagB,
        )
    } else {
        // Fixed-row branch, used when comments are disabled or the bar is split. Divider lines
        // take the text colour at 12% opacity.
        val flag = candidateDividersShown(fontSizeA, fontSizeB)
        val divider = visuals.textColor
            .copy(alpha = 0.12f)
        candidateZones.forEach { (zoneIndices, zoneOffsetPx) ->
            val zoneWidth = if (zoneOffsetPx == 0 && split != null) {
                split.first
            } else {
                viewportWidth - zoneOffsetPx
            }
            // Offsetting, capping the width and clipping keep each band inside its own stretch of
            // the bar, so a candidate that was counted as only partly fitting is cut off at the
            // band edge.
            val bandModifier = Modifier
                .offset {
                    IntOffset(
                        x = zoneOffsetPx,
                        y = 0,
                    )
                }
                .widthIn(max = with(density) {
                    zoneWidth.toDp()
                })
                .clipToBounds()
            Row(
                modifier = bandModifier,
                horizontalArrangement = Arrangement.spacedBy(fontSizeA),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Primary items are keyed by index alone, so their composable state survives a
                // text change at the same index. Association items also include their text, so a
                // new association at that index starts fresh.
                zoneIndices.forEachIndexed { position, actualIndex ->
                    key(
                        actualIndex,
                        if (actualIndex < firstList.size) "" else visibleCandidates[actualIndex],
                    ) {
                        val display = candidateNumberedText(
                            visibleCandidates[actualIndex],
                            flagA && actualIndex < firstList.size,
                            actualIndex,
                        )
                        val word = retainedCommentBacking.getOrElse(actualIndex) {
                            ""
                        }
                        // The test tag prefix depends on whether any primary candidates exist, and
                        // the candidate index is appended to it.
                        val correctionMark = (if (firstList.isEmpty()) "bar-association:" else "bar-candidate:") +
                            actualIndex
                        // Every item except the first in a band draws a line half a gap to its
                        // left, which is the centre of the spacing. For sp text sizes the line is
                        // as tall as the text size in pixels but no taller than the item. Example:
                        // a 40 px item with 32 px text starts the line at y 4.
                        val dividerModifier = if (flag && position > 0) {
                            Modifier.drawBehind {
                                val x = -fontSizeA.toPx() / 2f
                                val lineHeight = if (textSize.isSp) {
                                    textSize.toPx().coerceAtMost(size.height)
                                } else {
                                    size.height
                                }
                                val top = (size.height - lineHeight) / 2f
                                drawLine(divider, Offset(x, top), Offset(x, top + lineHeight))
                            }
                        } else {
                            Modifier
                        }
                        // Only the item at knownSelectedIndex reports its window bounds, so stateC
                        // follows the anchored candidate even when highlightedIndex is -1.
                        val positionModifier = if (actualIndex == knownSelectedIndex) {
                            val onPositioned = remember<(LayoutCoordinates) -> Unit> {
                                { coordinates ->
                                    stateC.value = coordinates.boundsInWindow()
                                    stateD.value = true
                                }
                            }
                            Modifier.onGloballyPositioned(onPositioned)
                        } else {
                            Modifier
                        }
                        val lastLayout = Modifier
                            .testTag(correctionMark)
                            .then(dividerModifier)
                            .then(positionModifier)
                        // Long-press is offered only for primary candidates, and only when a
                        // handler exists; association entries never get one.
                        val tapAssist: (() -> Unit)? = if (actualIndex < firstList.size) {
                            callbacks.onCandidateLongPress?.let { onLongPress ->
                                { onLongPress(actualIndex) }
                            }
                        } else {
                            null
                        }
                        // Sentence selection gestures attach only to index 0 and only when
                        // numbering is off.
                        val sentenceEditable = actualIndex == 0 && !flagA
                        val selectionStarted = if (sentenceEditable) callbacks.onSentenceSelection else null
                        val selectionMoved = if (sentenceEditable) callbacks.onSentenceSelectionChange else null
                        val selectionEnded = if (sentenceEditable) callbacks.onSentenceSelectionEnd else null
                        // Marked only for primary candidates whose text appears in the learned
                        // set.
                        val chosen = actualIndex < firstList.size &&
                            visibleCandidates[actualIndex] in learned
                        // Correction text is looked up by candidate text, for primaries only. It
                        // is empty when comments are hidden, because visibleCorrections is then an
                        // empty map.
                        val pinyin = if (actualIndex < firstList.size) {
                            visibleCorrections[visibleCandidates[actualIndex]].orEmpty()
                        } else {
                            ""
                        }
                        val centerLabelWhenIdle = inactiveBarZoneHovered &&
                            !stateB.value
                        CandidateItem(
                            display,
                            actualIndex,
                            {
                                // Example: with 5 primaries, index 2 calls onCandidateSelect(2),
                                // while index 6 calls onAssociationSelect(1), because association
                                // indices are rebased to start at 0.
                                if (actualIndex < firstList.size) {
                                    callbacks.onCandidateSelect(actualIndex)
                                } else {
                                    callbacks.onAssociationSelect?.invoke(actualIndex - firstList.size)
                                }
                            },
                            visuals.textColor,
                            word,
                            actualIndex == highlightedIndex,
                            visuals.accentColor,
                            visuals.selectedTextColor,
                            lastLayout,
                            textSize,
                            AppFonts.candidateFontFamily,
                            AppFonts.commentFontFamily,
                            tapAssist,
                            selectionStarted,
                            selectionMoved,
                            selectionEnded,
                            visuals.opaqueComments,
                            visuals.textShadow,
                            chosen,
                            pinyin,
                            centerLabelWhenIdle,
                            false,
                            fontSizeB,
                            fits[actualIndex],
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holds every setting and state holder the bar needs, all fixed at construction. It renders one
 * full bar row each time it is invoked from composition.
 */
private class CandidateBarContent(
    private val density: Density,
    private val skipFade: Boolean,
    private val state: CandidateBarState,
    private val sizeState: MutableState<Dp>,
    private val showCancel: Boolean,
    private val isAssociation: Boolean,
    private val callbacks: CandidateBarCallbacks,
    private val buttonBackground: Color,
    private val buttonForeground: Color,
    private val buttonWidth: Dp?,
    private val buttonHeight: Dp?,
    private val gapWidth: Dp,
    private val visuals: CandidateBarVisuals,
    private val showLeading: Boolean,
    private val page: KeyboardPage,
    private val leadingBackground: Color,
    private val leadingSize: Dp?,
    private val items: List<CandidateUi>,
    private val isAssociationPanel: Boolean,
    private val splitGeometry: Pair<Dp, Dp>?,
    private val isExpanded: Boolean,
    private val selectState: MutableState<Int?>,
    private val startState: MutableState<Int?>,
    private val isExpandable: Boolean,
    private val onPullExpand: () -> Unit,
    private val onPullCollapse: (() -> Unit)?,
    private val toolbarItems: List<KeyActionItem>,
    private val hideEnabled: Boolean,
    private val associationList: List<CandidateUi>,
    private val isCompact: Boolean,
    private val isFloating: Boolean,
    private val showCloseRight: Boolean,
    private val showMoreButton: Boolean,
    private val showCancelCross: MutableState<Boolean>,
    private val tintColor: Color,
    private val associationVisible: MutableState<Boolean>,
    private val candidateItems: List<CandidateUi>,
    private val columns: Int,
    private val isHorizontal: Boolean,
    private val pinnedItems: List<CandidateUi>,
    private val showFull: Boolean,
    private val cellWidth: Float,
    private val commentMode: CandidateCommentMode,
    private val itemDensity: Density,
    private val maxItems: Int?,
    private val fontFamily: FontFamily,
    private val expandedState: MutableState<Boolean>,
    private val listState: LazyListState,
    private val symbolFontFamily: FontFamily?,
    private val labelSize: Float,
    private val recognitionState: RecognitionState,
    private val expansionScale: State<Float>,
) {
    // Composes, from left to right: a cancel or back control, the leading toolbar slot, simple
    // text items, the candidate row or panel, the idle toolbar or the clear-associations button,
    // and the trailing expansion, close or hide button.
    @Composable
    operator fun invoke() {
        // These callbacks are read once into locals, and the visibility checks below test those
        // locals for null.
        val onCancelInput = callbacks.onCancelInput
        val onClearAssociation = callbacks.onClearAssociation
        val onHideKeyboard = callbacks.onHideKeyboard
        val onBack = callbacks.onBack
        val barState = this.state
        val barPage = this.page
        // Every size change writes the bar width in dp into sizeState. The fade-in is skipped when
        // skipFade is set and otherwise is told whether the bar is idle.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { size -> sizeState.value = with(density) { size.width.toDp() } }
                .then(
                    if (this.skipFade) {
                        Modifier
                    } else {
                        Modifier.cySwapFadeIn(barState is CandidateBarState.Idle, null, false)
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel / close-association button on the left edge
            if (this@CandidateBarContent.showCancel && this@CandidateBarContent.isAssociation && showCancelCross.value) {
                // The cross appears only when cancel is shown, association mode is on and
                // showCancelCross holds true. It calls onClearAssociation and nothing else.
                KeyboardToolbarButton(
                    onClick = { callbacks.onClearAssociation?.invoke() },
                    background = buttonBackground,
                    modifier = Modifier.testTag("association-cancel-cross"),
                    foreground = buttonForeground,
                    size = buttonWidth,
                    height = buttonHeight,
                    elevated = true,
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "关闭联想",
                        tint = visuals.textColor,
                    )
                }
                if (gapWidth == 0.dp) {
                    // Tappable strip standing in for the missing gap
                    Spacer(Modifier.width(4.dp).fillMaxHeight().candidateGapTaps())
                }
            } else if (this@CandidateBarContent.showCancel) {
                // Otherwise a back-style button cancels input, falling back to clearing
                // associations when no cancel callback exists. Its test tag and symbol depend on
                // isAssociation.
                KeyboardBackButton(
                    onClick = { (callbacks.onCancelInput ?: callbacks.onClearAssociation)?.invoke() },
                    background = buttonBackground,
                    foreground = visuals.textColor,
                    modifier = if (isAssociation) Modifier.testTag("association-cancel") else Modifier,
                    symbol = if (isAssociation) "关闭联想" else "取消输入",
                    size = buttonWidth,
                    iconColor = buttonForeground,
                    height = buttonHeight,
                    elevated = true,
                )
                if (gapWidth == 0.dp) {
                    Spacer(Modifier.width(4.dp).fillMaxHeight().candidateGapTaps())
                }
            }

            // Leading toolbar slot
            if (showLeading) {
                // The leading slot shows content only in the idle and clipboard states; every
                // other state leaves it empty.
                if (barState is CandidateBarState.Idle) {
                    // Counts as a sub-page only for the menu, schema list, edit, emoji and
                    // clipboard overlay routes.
                    val isSubPage = barPage is KeyboardPage.Overlay && barPage.route.let { route ->
                        route is OverlayRoute.Menu || route is OverlayRoute.SchemaList
                            || route is OverlayRoute.Edit || route is OverlayRoute.Emoji
                            || route is OverlayRoute.Clipboard
                    }
                    // The handwriting main page and those sub-pages get a back button, but only
                    // when onBack exists; any other case gets the menu button, which calls
                    // onLeadingAction.
                    if ((barPage is KeyboardPage.Main && barPage.type == MainType.HANDWRITING || isSubPage)
                        && onBack != null
                    ) {
                        KeyboardBackButton(
                            onClick = onBack,
                            background = leadingBackground,
                            foreground = visuals.textColor,
                            modifier = Modifier.testTag("toolbar-leading"),
                            size = leadingSize,
                        )
                    } else {
                        KeyboardToolbarButton(
                            onClick = { callbacks.onLeadingAction?.invoke() },
                            background = leadingBackground,
                            modifier = Modifier.testTag("toolbar-leading"),
                            size = leadingSize,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = null,
                                tint = tintColor,
                            )
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                } else if (barState is CandidateBarState.ClipboardDisplay) {
                    Row(
                        modifier = Modifier.padding(end = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Icon size scales with the candidate size factor; for example, a factor
                        // of 1.25 gives 20 dp.
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = "剪切板",
                            modifier = Modifier.size((LocalCandidateSizeFactor.current * 16.0f).dp),
                            tint = visuals.accentColor,
                        )
                    }
                }
            }

            if (items.isNotEmpty()) {
                // Plain text items take all remaining width through the weight and are clipped to
                // it.
                LazyRow(modifier = Modifier.weight(1.0f).clipToBounds()) {
                    items(items) { item ->
                        Text(text = item.text, color = visuals.textColor)
                    }
                }
            }

            // The panel is used for Chinese candidates, for association-only results in an
            // association panel, for any non-idle state while a split exists, and for
            // association-only results that have more entries while expanded.
            val showsCandidatePanel = barState is CandidateBarState.ChineseCandidates
                || (isAssociationPanel && barState is CandidateBarState.AssociationOnly)
                || (splitGeometry != null && barState !is CandidateBarState.Idle)
                || (isExpanded && barState is CandidateBarState.AssociationOnly && barState.hasMore)
            if (!showsCandidatePanel) {
                // Without a panel, a non-idle bar shows CandidateRow inside pull-to-expand, with
                // no collapse handler. An idle bar adds nothing here.
                if (barState !is CandidateBarState.Idle) {
                    PullToExpandCandidates(
                        isExpandable = isExpandable,
                        onExpand = { onPullExpand() },
                        pullLabelColor = visuals.textColor,
                        modifier = Modifier.weight(1.0f),
                        edgeLabelWidth = gapWidth,
                    ) {
                        CandidateRow(
                            density = itemDensity,
                            columns = columns,
                            commentMode = commentMode,
                            cellWidth = cellWidth,
                            visuals = visuals,
                            candidates = candidateItems,
                            maxItems = maxItems,
                            associations = associationList,
                            fontFamily = fontFamily,
                            showFull = showFull,
                            state = barState,
                            expandedState = expandedState,
                            listState = listState,
                            callbacks = callbacks,
                            symbolFontFamily = symbolFontFamily,
                            pinnedItems = pinnedItems,
                            associationVisible = associationVisible,
                        )
                    }
                }
            } else {
                val associationOnlyPanel = isAssociationPanel && barState is CandidateBarState.AssociationOnly
                // An association panel remaps selection to onAssociationSelect when it shows
                // association-only results, and always drops long-press and delete. When
                // associations are visible outside a panel, long-press stores the index in
                // selectState and delete stores it in startState. Otherwise the callbacks are used
                // unchanged.
                val panelCallbacks = if (isAssociationPanel) {
                    val onSelect: (Int) -> Unit = if (associationOnlyPanel) {
                        { index -> callbacks.onAssociationSelect?.invoke(index) }
                    } else {
                        callbacks.onCandidateSelect
                    }
                    callbacks.copy(
                        onCandidateSelect = onSelect,
                        onCandidateLongPress = null,
                        onCandidateDelete = null,
                    )
                } else if (associationVisible.value) {
                    callbacks.copy(
                        onCandidateLongPress = { index -> selectState.value = index },
                        onCandidateDelete = { index -> startState.value = index },
                    )
                } else {
                    callbacks
                }
                // Unlike the non-panel case, this wrapper also gets onPullCollapse and fills the
                // bar's height.
                PullToExpandCandidates(
                    isExpandable = isExpandable,
                    onExpand = { onPullExpand() },
                    pullLabelColor = visuals.textColor,
                    modifier = Modifier.weight(1.0f).fillMaxHeight(),
                    onCollapse = onPullCollapse,
                    edgeLabelWidth = gapWidth,
                ) {
                    CandidatePanelRow(
                        associationOnly = associationOnlyPanel,
                        associations = associationList,
                        candidates = candidateItems,
                        columns = columns,
                        isHorizontal = isHorizontal,
                        state = barState,
                        isAssociationPanel = isAssociationPanel,
                        callbacks = callbacks,
                        pinnedItems = pinnedItems,
                        visuals = visuals,
                        panelCallbacks = panelCallbacks,
                        showFull = showFull,
                        splitGeometry = splitGeometry,
                        cellWidth = cellWidth,
                        commentMode = commentMode,
                        associationVisible = associationVisible,
                    )
                }
            }

            val isIdle = barState is CandidateBarState.Idle
            if (!isIdle) {
                // Any non-idle state leaves 8 dp between the candidate area and the trailing
                // controls.
                Spacer(Modifier.width(8.dp))
            }

            if (isIdle) {
                // While idle with no text items, a split bar divides the toolbar into a leading
                // and a trailing half around the gap. Otherwise a single reorderable toolbar fills
                // the space. Both report their position to the inline quick-action editor, if one
                // is provided.
                if (items.isEmpty() && splitGeometry != null) {
                    val splitEditor = LocalInlineQuickActionEditor.current
                    SplitGapRow(
                        splitGeometry,
                        Modifier
                            .weight(1.0f)
                            .fillMaxHeight()
                            .onGloballyPositioned { coordinates -> splitEditor?.onToolbarPositioned(coordinates) },
                        {
                            SplitToolbarSide(
                                toolbarItems, visuals, tintColor, labelSize, recognitionState, callbacks,
                                leading = true,
                            )
                        },
                        {
                            SplitToolbarSide(
                                toolbarItems, visuals, tintColor, labelSize, recognitionState, callbacks,
                                leading = false,
                            )
                        },
                    )
                } else if (items.isEmpty()) {
                    val toolbarEditor = LocalInlineQuickActionEditor.current
                    ReorderableToolbar(
                        toolbarItems,
                        visuals.accentColor,
                        callbacks.onReorderToolbar,
                        Modifier
                            .weight(1.0f)
                            .onGloballyPositioned { coordinates -> toolbarEditor?.onToolbarPositioned(coordinates) },
                    ) { item ->
                        ToolbarActionIcon(item, visuals, tintColor, labelSize, recognitionState)
                    }
                }
                // Only one trailing button appears, checked in this order: save while the editor
                // is active, edit on the menu overlay, then hide keyboard.
                val editor = LocalInlineQuickActionEditor.current
                val onSaveQuickActions = callbacks.onSaveQuickActions
                val onEditQuickActions = callbacks.onEditQuickActions
                if (editor != null && editor.active && onSaveQuickActions != null) {
                    Spacer(Modifier.width(4.dp))
                    KeyboardToolbarButton(
                        onClick = onSaveQuickActions,
                        background = leadingBackground,
                        modifier = Modifier
                            .testTag("toolbar-save")
                            .onGloballyPositioned { coordinates -> editor.onSaveButtonPositioned(coordinates) },
                        size = leadingSize,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                } else if (barPage is KeyboardPage.Overlay && barPage.route is OverlayRoute.Menu
                    && onEditQuickActions != null
                ) {
                    Spacer(Modifier.width(4.dp))
                    KeyboardToolbarButton(
                        onClick = onEditQuickActions,
                        background = leadingBackground,
                        modifier = Modifier.testTag("toolbar-edit"),
                        size = leadingSize,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                } else if (onHideKeyboard != null) {
                    Spacer(Modifier.width(4.dp))
                    HideKeyboardButton(onHideKeyboard, leadingBackground, hideEnabled, visuals.textColor, leadingSize)
                }
            } else if (!isExpanded && associationList.isNotEmpty() && onClearAssociation != null
                && onCancelInput == null
            ) {
                // The press state drives both the background and the text opacity. Because
                // indication is null, this is the only press feedback the clear button gets.
                val interactionSource = remember { MutableInteractionSource() }
                val isPressed by interactionSource.collectIsPressedAsState()
                Spacer(Modifier.width(4.dp))
                // Divider in front of the clear button
                Box(
                    Modifier
                        .width(1.dp)
                        .height(28.dp)
                        .background(visuals.dividerColor, RectangleShape)
                        .padding(end = 1.dp)
                )
                // The pressed tint is a light overlay on dark themes and a dark overlay on light
                // ones; when not pressed, the background is transparent.
                val pressedBackground = if (isPressed) {
                    if (visuals.isDarkTheme) {
                        Color.White.copy(alpha = 0.15f)
                    } else {
                        Color.Black.copy(alpha = 0.1f)
                    }
                } else {
                    Color.Transparent
                }
                Box(
                    modifier = Modifier
                        .width(30.dp)
                        .height(24.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(pressedBackground, RectangleShape)
                        .clickable(interactionSource = interactionSource, indication = null) {
                            callbacks.onClearAssociation?.invoke()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "清空",
                        color = if (isPressed) visuals.textColor.copy(alpha = 0.6f) else visuals.textColor,
                        fontSize = 11.sp,
                    )
                }
            }

            // Uses the same condition that shows the clear button above, so the hide button
            // further down is left out whenever the clear button is present.
            val hasClearButton = !isExpanded && associationList.isNotEmpty() && onClearAssociation != null
                && onCancelInput == null
            // The full-size bar gets an expansion control. Compact and floating bars instead get a
            // close button or a hide button.
            if (!isCompact && !isFloating) {
                if (!isIdle && (isExpanded || showMoreButton || isAssociationPanel)) {
                    // Expanded: collapse via back; otherwise open more candidates
                    val expansionAction = if (isExpanded) onBack else callbacks.onShowMoreCandidates
                    if (expansionAction != null) {
                        // An association panel that is neither expanded nor offering more
                        // candidates reserves the button's width, with a 40 dp default, instead of
                        // showing it, so the layout does not shift.
                        if (isAssociationPanel && !isExpanded && !showMoreButton) {
                            Spacer(Modifier.width(buttonWidth ?: 40.dp))
                        } else {
                            CandidateExpansionButton(
                                expansionAction,
                                buttonBackground,
                                visuals.accentColor,
                                isExpanded,
                                expansionScale.value,
                                buttonForeground,
                                buttonWidth,
                                buttonHeight,
                                true,
                            )
                        }
                    }
                }
            } else {
                // The close button prefers clearing associations and falls back to cancelling
                // input. Otherwise the hide button appears only when the bar is not idle, no clear
                // button is shown and a hide callback exists. Its icon depends on hideEnabled.
                if (showCloseRight) {
                    KeyboardToolbarButton(
                        onClick = { (callbacks.onClearAssociation ?: callbacks.onCancelInput)?.invoke() },
                        background = buttonBackground,
                        modifier = Modifier.testTag("candidate-close-right"),
                        foreground = buttonForeground,
                        size = buttonWidth,
                        height = buttonHeight,
                        elevated = true,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = if (isAssociation) "关闭联想" else "取消输入",
                            tint = visuals.textColor,
                        )
                    }
                } else if (!isIdle && !hasClearButton && onHideKeyboard != null) {
                    KeyboardToolbarButton(
                        onClick = onHideKeyboard,
                        background = buttonBackground,
                        modifier = Modifier.testTag("candidate-hide"),
                        foreground = buttonForeground,
                        size = buttonWidth,
                        height = buttonHeight,
                        elevated = true,
                    ) {
                        Icon(
                            imageVector = if (hideEnabled) Icons.Default.KeyboardHide else Icons.Default.Keyboard,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                }
            }
        }
    }
}
