package com.melrorio.xime.ui.theme

/** The material the keys and panels are drawn in; the colours come from the theme. */
enum class VisualStyle(val id: String, val title: String) {
    ORIGINAL("original", "原有"),
    GLASS("glass", "玻璃"),
    NEON("neon", "霓虹");

    companion object {
        /** The styles the style picker offers. */
        val offered: List<VisualStyle> get() = entries
    }
}

/** Where the launcher icon's look comes from. */
enum class DesktopIconChoice { THEME, VISUAL_STYLE, CUSTOM }
