/*
 * Sizes a compact action menu from measured text, picks where it sits near an anchor rectangle,
 * and lays it out over a full-size dismiss area. `invoke` first measures label and header text
 * with the `TextMeasurer` to get a width, a full content height and a one-row minimum height. A
 * remembered block then scores candidate rectangles around the anchor and keeps the best one. That
 * rectangle is handed to `CompactActionMenuPolicy` (variant 0), which places the menu `Surface`
 * exactly there.
 */
package com.melrorio.xime.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.ui.theme.KeyboardPalette
import kotlin.math.abs
import kotlin.math.max

internal class CompactActionMenuContentLambda(
    private val density: Density,
    private val entries: List<CompactActionMenuEntry>,
    private val placement: Rect,
    private val flipped: Boolean,
    private val tag: String,
    private val onDismiss: () -> Unit,
    private val measurer: TextMeasurer,
    private val style: TextStyle,
    private val palette: KeyboardPalette?,
    private val config: FrostedGlassConfig,
    private val scheme: ColorScheme,
    private val headerText: String,
    private val headerColor: Color,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val constraints = scope.constraints
        val sidePx = with(density) { (CompactMenuStyle.HorizontalPadding * 2).roundToPx() }
        val gapPx = with(density) { (CompactMenuStyle.IconSize + CompactMenuStyle.ItemGap).roundToPx() }
        // Widest single-line label, counting the icon gap only for entries that have an icon; 0
        // when there are no entries.
        val labelWidth = entries.maxOfOrNull { entry ->
            val gap = if (entry.icon != null) gapPx else 0
            measurer.measure(entry.label, style, maxLines = 1).size.width + gap
        } ?: 0

        val headerWidth = listOfNotNull<String>(headerText.takeIf { it.isNotEmpty() })
            .maxOfOrNull { measurer.measure(it, style, maxLines = 1).size.width } ?: 0
        // Labels plus side padding always fit, but the header can only widen the menu up to 240dp;
        // e.g. labels 100px, header 300px, side padding 24px gives max(124, min(324, 240dp in
        // px)).
        var width = max(labelWidth + sidePx, minOf(headerWidth + sidePx, with(density) { 240.dp.roundToPx() }))
        // Then cap the width at the container width minus 8dp, keeping it at least 1 so the text
        // constraints below stay valid.
        width = minOf(width, (constraints.maxWidth - with(density) { 8.dp.roundToPx() }).coerceAtLeast(1))
        val verticalPx = with(density) { (CompactMenuStyle.VerticalPadding * 2).roundToPx() }
        val surfacePx = with(density) { (CompactMenuStyle.SurfacePadding * 2).roundToPx() }
        val minRowPx = with(density) { CompactMenuStyle.MinRowHeight.roundToPx() }

        fun textHeight(text: String, maxWidth: Int): Int =
            measurer.measure(text, style, constraints = Constraints(maxWidth = maxWidth)).size.height

        val rowHeights = entries.map { entry ->
            val gap = if (entry.icon != null) gapPx else 0
            // Each row wraps its label to the inner width left after padding and any icon gap,
            // adds vertical padding, and never goes below the minimum row height.
            max(minRowPx, textHeight(entry.label, width - sidePx - gap) + verticalPx)
        }
        // The tallest single row plus surface padding becomes `height`, the smallest height a
        // shortened candidate may have; with no entries it is one minimum row.
        val rowsHeight = rowHeights.maxOrNull() ?: minRowPx
        val height = rowsHeight + surfacePx
        // The full menu height sums every row and the surface padding, plus the wrapped header and
        // its padding when the header is non-empty.
        val contentHeight = rowHeights.sum() + surfacePx + listOfNotNull<String>(headerText.takeIf { it.isNotEmpty() })
            .sumOf { textHeight(it, width - sidePx) + verticalPx }

        val containerSize = IntSize(constraints.maxWidth, constraints.maxHeight)
        val menuSize = IntSize(width, contentHeight)
        val menuRect = remember(containerSize, placement, emptyList<Rect>(), menuSize, density, height, flipped) {
            val spacingPx = with(density) { 4.dp.toPx() }
            val marginPx = with(density) { 6.dp.toPx() }
            val minHeightF = height.toFloat()
            // The edge margin is 4dp, shrunk to a quarter of the shorter container side in tiny
            // containers; e.g. a 12px-tall container gives 3px.
            val safeMargin = minOf(spacingPx, minOf(containerSize.width, containerSize.height) / 4f).coerceAtLeast(0f)
            // Coercing to at least `safeMargin` keeps the bounds from inverting when the container
            // is smaller than twice the margin.
            val maxX = (containerSize.width - safeMargin).coerceAtLeast(safeMargin)
            val maxY = (containerSize.height - safeMargin).coerceAtLeast(safeMargin)
            val bounds = Rect(safeMargin, safeMargin, maxX, maxY)
            // The menu is shrunk to fit inside the bounds, so no candidate can be larger than the
            // usable area.
            val menuWidthF = minOf(menuSize.width.toFloat(), maxX - safeMargin).coerceAtLeast(0f)
            val menuHeightF = minOf(menuSize.height.toFloat(), maxY - safeMargin).coerceAtLeast(0f)

            // 把菜单限制在可用区域内
            fun candidate(x: Float, y: Float, candidateHeight: Float): Rect {
                // The upper limit falls back to the lower one when the menu fills the bounds, so
                // `coerceIn` never receives an empty range.
                val left = x.coerceIn(bounds.left, (bounds.right - menuWidthF).coerceAtLeast(bounds.left))
                val top = y.coerceIn(bounds.top, (bounds.bottom - candidateHeight).coerceAtLeast(bounds.top))
                return Rect(left, top, left + menuWidthF, top + candidateHeight)
            }

            // The below and above placements align the menu's right edge with the anchor's right
            // edge.
            val candidates = mutableListOf(
                candidate(placement.right + marginPx, placement.top, menuHeightF), // 锚点右侧
                candidate(placement.left - marginPx - menuWidthF, placement.top, menuHeightF), // 锚点左侧
                candidate(placement.right - menuWidthF, placement.bottom + marginPx, menuHeightF), // 锚点下方
                candidate(placement.right - menuWidthF, placement.top - marginPx - menuHeightF, menuHeightF), // 锚点上方
            )

            // Corner positions of the bounds; `distinct` drops duplicates when the menu spans the
            // whole width or height.
            val xCandidates = listOf(safeMargin, maxX - menuWidthF).distinct()
            val yCandidates = listOf(safeMargin, maxY - menuHeightF).distinct()
            for (x in xCandidates) {
                for (y in yCandidates) candidates.add(candidate(x, y, menuHeightF))
            }

            // 空间不足时，允许缩短高度贴在锚点下方或上方
            val bottomHeight = (maxY - placement.bottom - marginPx).coerceAtMost(menuHeightF)
            val topHeight = (placement.top - marginPx - safeMargin).coerceAtMost(menuHeightF)
            // A shortened candidate is only added when at least the tallest row plus padding fits
            // in the gap.
            if (bottomHeight >= minHeightF) {
                candidates.add(candidate(placement.right - menuWidthF, placement.bottom + marginPx, bottomHeight))
            }
            if (topHeight >= minHeightF) {
                // The shortened top candidate starts at the top of the bounds and ends one margin
                // above the anchor.
                candidates.add(candidate(placement.right - menuWidthF, bounds.top, topHeight))
            }

            // Area shared with the anchor rectangle, 0 when they do not intersect.
            fun overlapArea(rect: Rect): Float {
                val width = maxOf(0f, minOf(rect.right, placement.right) - maxOf(rect.left, placement.left))
                val height = maxOf(0f, minOf(rect.bottom, placement.bottom) - maxOf(rect.top, placement.top))
                return width * height
            }
            // Squared gap between the edges, 0 on any axis where they overlap; e.g. a rect ending
            // at x=90 beside an anchor starting at x=100 gives 10² = 100.
            fun distance(rect: Rect): Float {
                val dx = when {
                    rect.right < placement.left -> placement.left - rect.right
                    rect.left > placement.right -> rect.left - placement.right
                    else -> 0f
                }
                val dy = when {
                    rect.bottom < placement.top -> placement.top - rect.bottom
                    rect.top > placement.bottom -> rect.top - placement.bottom
                    else -> 0f
                }
                return dx * dx + dy * dy
            }

            // 优先不遮挡锚点，其次选尺寸完整、离锚点更近的位置
            val compactComparator = compareBy<Rect>(
                { overlapArea(it) },
                { -it.width },
                { -it.height },
                { abs(menuHeightF - it.height) },
                { distance(it) },
                { if ((it.center.y < placement.center.y) == flipped) 0 else 1 },
                { abs(it.center.x - placement.center.x) },
            )
            // Keys are compared in order: least anchor overlap, then widest, tallest, nearest to
            // full height, nearest the anchor. Next comes the side matching `flipped` (above when
            // true, otherwise below or level). Last is horizontal centering on the anchor.
            candidates.minWithOrNull(compactComparator) ?: bounds
        }

        // This full-size clickable box is emitted before the menu `Layout`, so the menu draws on
        // top of it. Taps outside the menu reach the box and dismiss the menu.
        Box(
            with(scope) { Modifier.matchParentSize() }
                .testTag("$tag-dismiss")
                .clickable(onClick = onDismiss)
        )
        // The policy is rebuilt only when the chosen rectangle changes.
        val measurePolicy = remember(menuRect) { CompactActionMenuPolicy(0, menuRect) }
        // The enter animation pivots on the anchor center, taken as a 0–1 fraction of the menu
        // rectangle; e.g. anchor center x=150, menu left 100, width 200 gives pivotX 0.25.
        Layout(
            content = {
                val pivotX = ((placement.center.x - menuRect.left) / menuRect.width.coerceAtLeast(1f)).coerceIn(0f, 1f)
                val pivotY = ((placement.center.y - menuRect.top) / menuRect.height.coerceAtLeast(1f)).coerceIn(0f, 1f)
                val containerColor = when {
                    // A keyboard palette wins and is made opaque. Without one, an enabled
                    // frosted-glass config gives the opaque surface colour, and otherwise
                    // `surfaceContainerHigh` is used.
                    palette != null -> palette.key.copy(alpha = 1.0f)
                    config.enabled -> scheme.surface.copy(alpha = 1.0f)
                    else -> scheme.surfaceContainerHigh
                }
                Surface(
                    modifier = Modifier.cyPopupEnter(TransformOrigin(pivotX, pivotY)).testTag(tag),
                    shape = CompactMenuStyle.Shape,
                    color = containerColor,
                    tonalElevation = 0.dp,
                    shadowElevation = CompactMenuStyle.Elevation,
                ) {
                    // The items get `onDismiss` too, so choosing an entry can close the menu.
                    CompactActionMenuItems(headerText, entries, headerColor, style, onDismiss)
                }
            },
            modifier = with(scope) { Modifier.matchParentSize() },
            measurePolicy = measurePolicy,
        )
    }
}
