package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline

/**
 * Pairs an outline with the size it was built for.
 */
data class RenderedControlShape(
    val outline: Outline,
    val size: Size,
)
