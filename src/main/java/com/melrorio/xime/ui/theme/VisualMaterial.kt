package com.melrorio.xime.ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The material of [style] drawn over a key or panel with corners of [radius]: the original style adds
 * nothing; glass a light rim; neon a bright rim. [depth] thickens the rim (1 for keys, 2 for panels).
 */
fun Modifier.visualMaterial(style: VisualStyle, radius: Dp, depth: Int = 1): Modifier = when (style) {
    VisualStyle.ORIGINAL -> this
    VisualStyle.GLASS -> border(
        (0.5f * depth).dp,
        Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.45f), Color.White.copy(alpha = 0.08f))),
        RoundedCornerShape(radius),
    )
    VisualStyle.NEON -> border(depth.dp, Color(0xFF00E5FF).copy(alpha = 0.85f), RoundedCornerShape(radius))
}
