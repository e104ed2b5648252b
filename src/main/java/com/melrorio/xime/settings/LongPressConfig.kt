package com.melrorio.xime.settings

/** A key's long press: the choices it offers and where they show ("key" or "bubble"). */
data class LongPressConfig(
    val values: List<GestureDef> = emptyList(),
    val display: String = "key",
)
