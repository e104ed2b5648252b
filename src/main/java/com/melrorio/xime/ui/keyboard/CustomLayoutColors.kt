@file:JvmName("CustomLayoutColorsKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.core.graphics.ColorUtils
import com.melrorio.xime.settings.CustomKeyboardLayout
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// The Kotlin source form of CustomLayoutColorsKt.java (its compiled Compose form, which javac
// cannot build: it calls Color's value-class members by their mangled names).

val LocalCustomLayout = staticCompositionLocalOf<CustomKeyboardLayout?> { null }
val LocalHoneycombKeys = staticCompositionLocalOf { false }

/** When nothing is provided the accent is the same fixed colour on every read. */
val LocalCustomAccent = staticCompositionLocalOf { Color(4284960932L) }

/**
 * A light background (luminance above 0.5) gets the first fixed color and a dark one gets the
 * second, so the glass always contrasts with what lies under it.
 */
fun customLayoutGlassSurface(background: Color): Color =
    Color(if (background.luminance() > 0.5f) 4281084976L else 4294243574L)

/**
 * A character gets the vowel color only when there is a layout, the whole label (lowercased)
 * is one of its keys, and isRed accepts that character as written. Every other character is
 * appended unstyled.
 */
fun customLayoutLabel(layout: CustomKeyboardLayout?, label: String, background: Color, accent: Color, content: Color): AnnotatedString =
    buildAnnotatedString {
        for (c in label) {
            if (layout == null || label.lowercase(Locale.ROOT) !in layout.rows.flatten() || !layout.isRed(c)) {
                append(c)
            } else {
                withStyle(SpanStyle(color = vowelColor(background, accent, content))) { append(c) }
            }
        }
    }

/**
 * Contrast ratio is (lighter + 0.05) / (darker + 0.05), so argument order does not matter and
 * the result lies between 1 and 21. For example, white against black gives 1.05 / 0.05 = 21.
 */
fun layoutContrast(first: Color, second: Color): Float =
    (max(first.luminance(), second.luminance()) + 0.05f) / (min(first.luminance(), second.luminance()) + 0.05f)

/**
 * Blends [color] toward black or white (whichever contrasts more with [background], a tie goes to
 * white) in steps of 0.05 until the contrast reaches 4.5; step 0 is the color itself.
 */
fun readable(color: Color, background: Color): Color {
    val target = if (layoutContrast(Color.Black, background) > layoutContrast(Color.White, background)) Color.Black else Color.White
    return (0..20).map { lerp(color, target, it / 20f) }.firstOrNull { layoutContrast(it, background) >= 4.5f } ?: target
}

/**
 * The distance is the sum of absolute RGB differences (0 to 3). An accent that stays at least
 * 0.45 away from the content color after being made readable is used as is; otherwise its hue is
 * turned by 150 degrees, lighter on dark backgrounds.
 */
fun vowelColor(background: Color, accent: Color, content: Color): Color {
    val readableAccent = readable(accent, background)
    val distance = abs(readableAccent.red - content.red) + abs(readableAccent.green - content.green) +
        abs(readableAccent.blue - content.blue)
    if (distance >= 0.45f) return readableAccent
    val hsl = FloatArray(3)
    ColorUtils.RGBToHSL((accent.red * 255f).toInt(), (accent.green * 255f).toInt(), (accent.blue * 255f).toInt(), hsl)
    val hue = (hsl[0] + 150f) % 360f
    val saturation = hsl[1].coerceIn(0.45f, 0.65f)
    val lightness = if (background.luminance() < 0.3f) 0.72f else 0.35f
    return readable(Color.hsl(hue, saturation, lightness), background)
}

/**
 * The key's background and label colours: a key holding a red letter is tinted toward [accent]
 * (38% on dark backgrounds, 22% otherwise); its label takes the vowel colour only when every
 * letter is red, else [content] made readable. A label that is not in the layout keeps both
 * colours; [backgroundOverride] changes only what the label colour is checked against.
 */
fun customLayoutKeyColors(
    layout: CustomKeyboardLayout?,
    label: String,
    background: Color,
    content: Color,
    accent: Color,
    backgroundOverride: Color?,
): Pair<Color, Color> {
    val lower = label.lowercase(Locale.ROOT)
    if (layout == null || lower !in layout.rows.flatten()) return background to content
    val tinted = if (lower.any { layout.isRed(it) }) {
        lerp(background, accent, if (background.luminance() < 0.3f) 0.38f else 0.22f)
    } else {
        background
    }
    val labelBackground = backgroundOverride ?: tinted
    val labelColor = if (lower.all { layout.isRed(it) }) {
        vowelColor(labelBackground, accent, content)
    } else {
        readable(content, labelBackground)
    }
    return tinted to labelColor
}
