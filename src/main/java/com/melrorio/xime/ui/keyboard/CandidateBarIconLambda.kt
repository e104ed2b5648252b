/*
 * Draws the candidate bar's collapse icon, choosing the glyph and its content description from
 * expanded.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class CandidateBarIconLambda(
    val expanded: Boolean,
    val tint: androidx.compose.ui.graphics.Color
) {
    @Composable
    operator fun invoke() {
            val vector = if (expanded) Icons.Default.KeyboardDoubleArrowDown else Icons.Default.KeyboardArrowDown
            val cd = if (expanded) "收起成悬浮条" else "收起键盘"
            // The base 24dp is multiplied by the ambient size factor, so a factor of 1.5 gives a
            // 36dp icon.
            val size = 24.dp * LocalCandidateSizeFactor.current
            Icon(vector, cd, Modifier.size(size), tint = tint)
    }
}
