/*
 * Holds placement input for a clipboard menu; the defaults are zero bounds, no occupied areas,
 * side preferred and an 8 dp corner.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ClipboardMenuAnchor(
    val bounds: Rect = Rect.Zero,
    val occupied: List<Rect> = emptyList(),
    val preferSide: Boolean = true,
    val corner: Dp = 8.dp,
)
