package com.melrorio.xime.ui.theme

/** How strongly liquid glass bends what is behind it. */
enum class LiquidGlassStrength(val id: String, val label: String, val refraction: Float) {
    LIGHT("light", "轻", 0.5f),
    STANDARD("standard", "标准", 1f),
    STRONG("strong", "强", 1.6f),
}
