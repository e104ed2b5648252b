/*
 * Draws one clipboard entry in a lazy list as single-line, unwrapped text in the accent color.
 * Clicking passes the entry's text to the clipboard callback. The test tag carries the item's
 * index.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the list and styling so invoke can be called for each lazy item by index.
 */
internal class ClipboardPreviewItemContent(
    private val items: List<String>,
    private val visuals: CandidateBarVisuals,
    private val callbacks: CandidateBarCallbacks,
    private val verticalTextPadding: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val text = items[index]
        val textColor = visuals.accentColor
        val fontSize = 15.sp
        // Horizontal padding applies to both sides, so item 0 has none and every other item gets
        // 8dp on each side.
        val gap = if (index == 0) 0.dp else 8.dp
        androidx.compose.material3.Text(
            text = text,
            modifier = Modifier
                .testTag("clipboard-preview-text:$index")
                .clickable { callbacks.onClipboardItemClick?.invoke(text) }
                .padding(horizontal = gap, vertical = verticalTextPadding),
            color = textColor,
            fontSize = fontSize,
            softWrap = false,
            maxLines = 1
        )
    }
}
