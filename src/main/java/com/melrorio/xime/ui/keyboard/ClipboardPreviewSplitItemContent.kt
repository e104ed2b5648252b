/*
 * Draws an entry from the part of the clipboard list after a split point, using textColor instead
 * of the accent color. items holds only that part, so idx is local, and splitAt shifts it only for
 * the test tag. Clicks pass the text itself, so the index shift does not affect them.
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

internal class ClipboardPreviewSplitItemContent(
    private val items: List<String>,
    private val splitAt: Int,
    private val visuals: CandidateBarVisuals,
    private val callbacks: CandidateBarCallbacks,
    private val verticalTextPadding: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val text = items[idx]
        // With splitAt 3, idx 0 is tagged "clipboard-preview-text:3".
        val realIndex = splitAt + idx
        val textColor = visuals.textColor
        val fontSize = 15.sp
        // The gap uses the local idx, so the first entry of this part gets no horizontal padding
        // even though realIndex is not 0.
        val gap = if (idx == 0) 0.dp else 8.dp
        androidx.compose.material3.Text(
            text = text,
            modifier = Modifier
                .testTag("clipboard-preview-text:$realIndex")
                .clickable { callbacks.onClipboardItemClick?.invoke(text) }
                .padding(horizontal = gap, vertical = verticalTextPadding),
            color = textColor,
            fontSize = fontSize,
            softWrap = false,
            maxLines = 1
        )
    }
}
