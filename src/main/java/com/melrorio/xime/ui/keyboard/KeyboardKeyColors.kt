package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color

/** A key's own background and label colours, where a theme gives the key kind its own pair. */
data class KeyboardKeyColors(val background: Color, val foreground: Color)
