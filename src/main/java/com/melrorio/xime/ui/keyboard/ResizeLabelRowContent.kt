/*
 * Lays out a row's leading content, optionally followed by a single-line label. One spacing factor
 * scales both the gap and the font size. For example, spacing 1.5 gives a 4.5 dp gap and 19.5 sp
 * text.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ResizeLabelRowContent(
    private val content: @Composable () -> Unit,
    private val text: String?,
    private val showText: Boolean,
    private val spacing: Float,
    private val bold: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        content()
        // The leading content always renders. The label needs both a non-null text and showText.
        if (text != null && showText) {
            Spacer(modifier = Modifier.width((3f * spacing).dp))
            // weight with fill = false lets the label shrink into the space left over without
            // stretching to fill it. Text that does not fit is clipped on one line instead of
            // wrapping.
            Text(
                text = text,
                modifier = with(scope) { Modifier.weight(1f, fill = false) },
                fontSize = 13.sp * spacing,
                fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
