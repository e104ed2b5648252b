package com.melrorio.xime.settings

/** How the light between the keys is drawn; [id] is the value stored under "key_gap_light_style". */
enum class KeyGapLightStyle(@JvmField val id: String) {
    TRACE("trace"),
    DIAMOND("diamond"),
    FRAME("frame"),
}
