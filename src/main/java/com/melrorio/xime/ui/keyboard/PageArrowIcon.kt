/*
 * Draws the up or down paging arrow as a fixed-size Icon with a spoken description; disabled state
 * is shown only by fading the tint, not by hiding the icon.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
internal fun BoxScope.PageArrowIcon(
    isUp: Boolean,
    textColor: Color,
    enabled: Boolean,
    iconSize: Dp
) {
    Icon(
        imageVector = if (isUp) Icons.Rounded.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
        contentDescription = if (isUp) "上一页" else "下一页",
        modifier = Modifier.size(iconSize),
        tint = textColor.copy(alpha = if (enabled) 1f else 0.3f)
    )
}
