package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import com.melrorio.xime.settings.FrostedGlassConfig

/**
 * A key's fill: [pressedColor] while [pressed], else [color]. Under frosted glass the fill keeps only the
 * glass's key opacity (times [opacity]) so the blurred backdrop shows through; [alpha] scales the result.
 * [textColor] is the key's label colour, which the fill leaves as it is.
 */
fun frostedKeyColor(
    color: Color,
    textColor: Color,
    frostedGlass: FrostedGlassConfig,
    pressedColor: Color = color,
    pressed: Boolean = false,
    opacity: Float = 1f,
    alpha: Float = 1f,
): Color {
    val fill = if (pressed) pressedColor else color
    val glass = if (frostedGlass.enabled) fill.alpha * frostedGlass.keyOpacity * opacity else fill.alpha
    return fill.copy(alpha = (glass * alpha).coerceIn(0f, 1f))
}
