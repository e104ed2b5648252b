package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf

/** The label of the key that switches back to text: the input language, "ABC" or kana. */
val LocalTextModeLabel = staticCompositionLocalOf { "中文" }
