package com.melrorio.xime.handwriting

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** The stylus ink colour. */
val SPenInkBlue = Color(0xFF1E5BD8)

/**
 * Ink for handwriting on [background]: [accent] itself when it stands out enough, otherwise moved
 * toward black or white (whichever is farther from the background) until it does.
 */
fun handwritingInk(accent: Color, background: Color): Color {
    val bg = background.luminance()
    val target = if (contrast(0f, bg) > contrast(1f, bg)) Color.Black else Color.White
    var ink = accent.copy(alpha = 1f)
    var step = 0
    while (contrast(ink.luminance(), bg) < 3f && step < 10) {
        ink = lerp(ink, target, 0.2f)
        step++
    }
    return ink
}

private fun contrast(a: Float, b: Float): Float = (maxOf(a, b) + 0.05f) / (minOf(a, b) + 0.05f)
