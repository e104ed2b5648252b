package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/** The colour scheme for light and for dark mode (`style/color_scheme`: a name, or `{light, dark}`). */
@Serializable
data class ColorSchemeModeConfig(
    val light: String? = null,
    val dark: String? = null,
)
