package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow

/** Groups candidate-bar-specific visual configuration. */
data class CandidateBarVisuals(
    val backgroundColor: Color,
    val textColor: Color,
    val dividerColor: Color,
    val accentColor: Color,
    val selectedTextColor: Color,
    val isDarkTheme: Boolean = false,
    val preeditBackgroundColor: Color = Color.Unspecified,
    val opaqueComments: Boolean = false,
    val textShadow: Shadow? = null,
    val glassControlBackground: Color? = null,
)
