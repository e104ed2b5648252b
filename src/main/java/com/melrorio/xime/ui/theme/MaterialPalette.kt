package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color

/** Surface and accent colours a material surface is shaded from. */
data class MaterialPalette(val surface: Color, val accent: Color)
