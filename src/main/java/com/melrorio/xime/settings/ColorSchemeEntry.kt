package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/** One entry of `color_schemes`: its shown name; other keys of the entry are not read. */
@Serializable
data class ColorSchemeEntry(
    val name: String? = null,
)
