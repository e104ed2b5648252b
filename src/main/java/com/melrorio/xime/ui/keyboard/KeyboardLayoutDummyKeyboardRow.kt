/*
 * Draws a static row of colored boxes, one per label, spread across the full width with a fixed
 * gap between them, where each box's share of the width comes from the weight at the same index.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

@Composable
private fun DummyKeyboardRow(
    keys: List<String>,
    isBottomRow: Boolean,
    weights: List<Float>,
    keyColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    rowIndex: Int,
    keyGap: Dp,
    keyCount: Int,
    showLabels: Boolean,
    fontScale: Float,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(keyGap),
    ) {
        // Weights match labels by index, and a label with no weight gets 1, so keys [q, w, e] with
        // weights [1.5] split the width 1.5 : 1 : 1.
        keys.forEachIndexed { index, label ->
            Box(
                modifier = Modifier
                    .weight(weights.getOrElse(index) { 1f })
                    .background(keyColor),
                contentAlignment = Alignment.Center,
            ) {
                // With labels hidden, the boxes still keep their weighted widths.
                if (showLabels) {
                    BasicText(text = label, style = TextStyle(color = textColor))
                }
            }
        }
    }
}
