package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect

/** 语言菜单的几何信息。 */
internal data class LanguageMenuGeometry(
    val bounds: Rect,
    val rowHeightPx: Float,
    val anchoredAbove: Boolean,
)
