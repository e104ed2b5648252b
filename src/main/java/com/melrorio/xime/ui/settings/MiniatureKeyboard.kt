package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * A small drawing of a keyboard: [rows] one string a row, its keys parted by spaces (as the layout
 * editor writes them), a key [widthOf] columns wide (each one column with [wrapPunctuationUnits]),
 * every row after the first [leadingStagger] further in. Keys are tinted with [accentColor], lighter
 * on the letter-key surface ([useAlphaKeySurface]) and stronger on the last row with
 * [highlightLastRow]; [showKeyHints] writes their labels.
 */
@Composable
fun GuideText.MiniatureKeyboard(
    rows: List<String>,
    useAlphaKeySurface: Boolean,
    accentColor: Color,
    modifier: Modifier,
    showKeyHints: Boolean,
    highlightLastRow: Boolean,
    leadingStagger: Dp,
    wrapPunctuationUnits: Boolean,
    widthOf: (String) -> Float,
) {
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        rows.forEachIndexed { index, row ->
            val alpha = if (highlightLastRow && index == rows.lastIndex) 0.4f else if (useAlphaKeySurface) 0.12f else 0.24f
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(start = leadingStagger * index),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                row.split(' ').filter { it.isNotEmpty() }.forEach { key ->
                    Box(
                        Modifier.weight(if (wrapPunctuationUnits) 1f else widthOf(key)).fillMaxHeight()
                            .background(accentColor.copy(alpha = alpha), RoundedCornerShape(2.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (showKeyHints) Text(key, color = accentColor, fontSize = 7.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}
