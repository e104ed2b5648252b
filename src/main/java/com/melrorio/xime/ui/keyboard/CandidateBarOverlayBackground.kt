package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

/**
 * 浮动候选窗使用 [backgroundColor] 的半透明底（圆角裁剪），
 * [centered] 为真时内容垂直居中且无纵向内边距。
 */
internal fun candidateBarOverlayBackground(
    backgroundColor: Color,
    centered: Boolean,
    content: @Composable () -> Unit,
): @Composable (Modifier) -> Unit = { modifier ->
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor.copy(alpha = 0.5f), RectangleShape)
            .padding(
                horizontal = 14.dp,
                vertical = if (centered) 0.dp else 10.dp,
            ),
        contentAlignment = if (centered) Alignment.CenterStart else Alignment.TopStart,
    ) { content() }
}
