/*
 * Draws a schematic keyboard preview onto a Compose DrawScope by laying out rows of key labels
 * left to right, each drawn as a filled or outlined rounded box with its text centered. The column
 * pitch and gap come from the canvas width, and rows share the height equally. Key widths come
 * from provider widths, letter counts, letterKeySpan stretch factors, an even row split or a
 * single unit each. An optional LetterKeyboardFrame stretches the first row to full width and
 * insets rows 1 and 2. Without the frame, every row is centered. The shared Paint is reconfigured
 * for each key before its label is drawn.
 */
package com.melrorio.xime.ui.settings

import android.graphics.Paint

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.keyboard.LetterKeyboardFrame
import com.melrorio.xime.ui.keyboard.letterKeySpan

private class LayoutPreviewChoicesDrawer(
    private val gapDivisor: Float,
    private val columnCount: Int,
    private val frame: LetterKeyboardFrame?,
    private val keyHeight: Float,
    private val rows: List<List<String>>,
    private val weighted: Boolean,
    private val widthOf: ((String) -> Number)?,
    private val stretchMiddle: Boolean,
    private val fillRow: Boolean,
    private val highlight: Boolean,
    private val baseColor: Color,
    private val paint: Paint,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Gap scales with width, e.g. width 300 and gapDivisor 100 give a gap of 12.
        val hGap = scope.size.width / gapDivisor * 4f
        // With those numbers and 10 columns, unitWidth is (300 - 9*12)/10 = 19.2, so a full row of
        // single-unit keys exactly fills the width.
        val unitWidth = (scope.size.width - (columnCount - 1) * hGap) / columnCount.toFloat()
        // Null when there is no frame, and that null is what selects centered rows further down.
        val spec = frame?.geometry(unitWidth + hGap, keyHeight)
        // The horizontal gap is reused vertically between rows.
        val rowHeight = (scope.size.height - (rows.size - 1) * hGap) / rows.size
        rows.forEachIndexed { rowIndex, row ->
            // Provider widths are rescaled so the row keeps the total of its letter counts.
            val fixedWidths: List<Float>? = if (weighted && widthOf != null) {
                // Zero-length labels count as 1, and the floor of 0.001 keeps the divisions below
                // finite.
                val totalLength = row.sumOf { it.length.coerceAtLeast(1) }.toFloat().coerceAtLeast(0.001f)
                val widths = row.map { widthOf.invoke(it).toFloat().coerceAtLeast(0.05f) }
                // Example: labels "ab" and "c" give a total of 3, and provider widths 1 and 1
                // become 1.5 and 1.5.
                widths.map { it * totalLength / widths.sum().coerceAtLeast(0.001f) }
            } else null
            val units = fixedWidths?.sum() ?: if (weighted) row.sumOf { it.length.coerceAtLeast(1) }.toFloat() else row.size.toFloat()
            // For the framed first row, the unit is solved so that pureWidth equals the canvas
            // width, leaving no spare space.
            val unit = if (frame != null && rowIndex == 0) {
                (scope.size.width - (units - 1f) * hGap) / units
            } else unitWidth
            val pureWidth = units * unit + (units - 1f) * hGap
            val spareWidth = scope.size.width - pureWidth
            // Row 2 is inset by outerKeyWeight column pitches, e.g. 0.5 × 31.2 = 15.6. Rows after
            // 2 start flush left.
            val providerStart = if (spec == null) spareWidth / 2f else when (rowIndex) {
                1 -> spec.middleRowInsetDp
                2 -> (unitWidth + hGap) * spec.outerKeyWeight
                else -> 0f
            }
            var x = providerStart
            // Stretch factors apply only to weighted rows without provider widths.
            val stretchSpans = if (fixedWidths == null && stretchMiddle && weighted) row.map { letterKeySpan(it, true, true) } else null
            row.forEachIndexed { colIndex, key ->
                val value = when {
                    fixedWidths != null -> fixedWidths[colIndex]
                    weighted -> key.length.coerceAtLeast(1).toFloat()
                    else -> 1f
                }
                val keyWidth = when {
                    // fillRow ignores per-key values and splits the row evenly.
                    fillRow -> (pureWidth - (row.size - 1) * hGap) / row.size
                    // A key of value v spans v units plus the v-1 gaps inside it, e.g. 2 × 19.2 +
                    // 12 = 50.4.
                    stretchSpans == null -> value * unit + hGap * (value - 1f)
                    else -> stretchSpans[colIndex] * (pureWidth - hGap * (row.size - 1)) / stretchSpans.sum()
                }
                val top = (rowHeight + hGap) * rowIndex
                // Highlighted keys are filled at 10% alpha. Other keys get a 30% alpha outline
                // that is half a dp wide.
                if (highlight) {
                    scope.drawRoundRect(
                        color = baseColor.copy(alpha = 0.1f),
                        topLeft = Offset(x, top),
                        size = Size(keyWidth, rowHeight),
                        cornerRadius = CornerRadius(with(scope) { 3.dp.toPx() }),
                    )
                } else {
                    scope.drawRoundRect(
                        color = baseColor.copy(alpha = 0.3f),
                        topLeft = Offset(x, top),
                        size = Size(keyWidth, rowHeight),
                        cornerRadius = CornerRadius(with(scope) { 3.dp.toPx() }),
                        style = Stroke(with(scope) { 1.dp.toPx() } / 2f),
                    )
                }
                paint.color = baseColor.copy(alpha = 0.9f).toArgb()
                // Text size is the smallest of 40% of the row height, an estimate of what fits the
                // key width (treating fillRow labels as 2 characters) and 13dp.
                paint.textSize = minOf(
                    rowHeight * 0.4f,
                    minOf(keyWidth / ((if (fillRow) 2 else key.length) * 0.65f + 0.6f), with(scope) { 13.dp.toPx() }),
                )
                // x is the key's horizontal center, so labels sit centered only if the given Paint
                // aligns text to the center. Subtracting half of ascent plus descent centers the
                // glyphs vertically.
                scope.drawContext.canvas.nativeCanvas
                    .drawText(key, x + keyWidth / 2f, top + rowHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint)
                x += keyWidth + hGap
            }
        }
    }
}
