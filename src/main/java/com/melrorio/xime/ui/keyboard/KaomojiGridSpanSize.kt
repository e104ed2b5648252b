/*
 * Works out how many grid columns a kaomoji button needs from its measured text width; the kaomoji
 * grid uses it as its span function.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.math.ceil

/**
 * Span of a grid entry: as many columns as its measured width plus padding needs.
 */
internal class KaomojiGridSpanSize(
    private val maxWidth: Float,
    private val spacing: Float,
    private val counts: Map<String, Int>,
    private val extra: Float
) : (LazyGridItemSpanScope, String) -> GridItemSpan {
    override operator fun invoke(
        itemSpanScope: LazyGridItemSpanScope,
        kaomoji: String
    ): GridItemSpan {
        val maxLineSpan = itemSpanScope.maxLineSpan
        val availableWidth =
            this.maxWidth - (maxLineSpan - 1) * this.spacing
        // The line is split into maxLineSpan equal columns with maxLineSpan - 1 gaps: 300 px, 3
        // columns and 4 px spacing give (300 - 8) / 3 ≈ 97.3 px per column.
        val columnWidth = availableWidth / maxLineSpan
        // Entries missing from counts are treated as zero width and get extra alone.
        val estimatedWidth = (counts[kaomoji] ?: 0) + this.extra
        // Adding one spacing to each side counts the gap that each extra column brings: a 200 px
        // entry needs ceil(204 / 101.3) = 3 columns.
        val requiredSpan = ceil((estimatedWidth + this.spacing) / (columnWidth + this.spacing))
            .toInt()
        // The span is clamped to between one column and the full line, so even wider entries take
        // a single line.
        return GridItemSpan(
            requiredSpan.coerceIn(1, maxLineSpan)
        )
    }
}
