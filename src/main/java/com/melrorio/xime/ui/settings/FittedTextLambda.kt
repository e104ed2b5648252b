/*
 * Shows text centered in a constrained box, and falls back to only its first line when the box is
 * too short to hold every line at the given line height.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.ui.i18n.Text

private class FittedTextLambda(
    private val text: String,
    private val lineHeight: Dp,
    private val modifier: Modifier,
    private val color: androidx.compose.ui.graphics.Color,
    private val style: TextStyle,
) : @Composable (BoxWithConstraintsScope) -> Unit {

    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // Splitting never yields an empty list, so an empty text gives one empty line and first()
        // always has an element.
        val lines = text.lines()
        // Only the first line is shown when all lines do not fit the available height.
        val displayText = if (scope.maxHeight < lineHeight * lines.size) lines.first() else text
        // maxLines stays at the full line count even when only the first line is shown, so that
        // line may wrap into that many rows before the ellipsis cuts it; with 3 lines at 20dp and
        // a 50dp box, the first line alone may use up to 3 rows.
        Text(
            text = displayText,
            modifier = modifier,
            color = color,
            style = style,
            maxLines = lines.size,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}
