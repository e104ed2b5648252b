package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect

/**
 * 肤色变体选择器：可选变体与锚定的键边界。
 */
data class SkinTonePicker(
    val variants: List<String>,
    val anchor: Rect,
)
