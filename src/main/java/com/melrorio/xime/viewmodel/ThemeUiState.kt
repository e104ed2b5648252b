/*
 * An immutable snapshot of the dark mode, the selected theme id and the offered schemes.
 */
package com.melrorio.xime.viewmodel

import com.melrorio.xime.ui.theme.KeyboardColorScheme

data class ThemeUiState(
    val darkMode: Int,
    val colorTheme: String,
    val colorThemes: List<KeyboardColorScheme>
)
