package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** The keyboard's bounds, asked for when a long-press menu opens; null outside a layout that gives them. */
val LocalLongPressMenuKeyboard = staticCompositionLocalOf<(() -> Rect?)?> { null }

/** The cell a key's face is drawn in (dp) and the inset round the face, when a layout gives one. */
data class KeyVisualMetrics(
    val cellWidthDp: Float,
    val cellHeightDp: Float,
    val insetX: Float?,
    val insetY: Float?,
    val gutterX: Float = 0f,
    val topPaddingDp: Float = 0f,
) {
    companion object {
        val Unspecified = KeyVisualMetrics(0f, 0f, null, null)
    }
}

/**
 * How a layout fits key faces into its cells: cells no taller than [maxCellHeightDp], the height
 * left over above the rows up to [topPaddingMaxDp], and [keyGap] of the shorter cell side between
 * faces; [widthScale] widens the faces of wide keys.
 */
data class KeyVisualPolicy(
    val maxCellHeightDp: Float = 60f,
    val topPaddingMaxDp: Float = 6f,
    val keyGap: Float = 0.1f,
    val widthScale: Float = 1f,
) {
    /** Wide keys: faces take more of their cell. */
    fun widened(): KeyVisualPolicy = copy(keyGap = keyGap / 2f, widthScale = widthScale * 1.1f)

    companion object {
        val Qwerty = KeyVisualPolicy()
        val T9 = KeyVisualPolicy(maxCellHeightDp = 72f, topPaddingMaxDp = 4f, keyGap = 0.08f)
    }
}

/** Cell metrics of a row [widthDp] wide and [heightDp] high split into [columns] cells under [policy]. */
fun keyVisualMetrics(policy: KeyVisualPolicy, widthDp: Float, heightDp: Float, columns: Float): KeyVisualMetrics {
    val cellWidth = widthDp / max(columns, 1f)
    val cellHeight = min(heightDp, policy.maxCellHeightDp)
    val inset = min(cellWidth, cellHeight) * policy.keyGap / 2f
    return KeyVisualMetrics(
        cellWidthDp = cellWidth,
        cellHeightDp = cellHeight,
        insetX = inset,
        insetY = inset,
        gutterX = (widthDp - cellWidth * columns * policy.widthScale).coerceAtLeast(0f) / 2f,
        topPaddingDp = (heightDp - cellHeight).coerceIn(0f, policy.topPaddingMaxDp),
    )
}

/** A usual key cell: labels and icons draw at their given size in one of this size. */
private const val REFERENCE_KEY_WIDTH_DP = 36f
private const val REFERENCE_KEY_HEIGHT_DP = 48f

/**
 * How much larger than on a usual key the content of a [width] x [height] key draws: held between
 * 0.75 and 1.5, times the layout's own content scale.
 */
@Composable
fun keyContentScale(width: Dp, height: Dp): Float =
    min(width.value / REFERENCE_KEY_WIDTH_DP, height.value / REFERENCE_KEY_HEIGHT_DP).coerceIn(0.75f, 1.5f) *
        (LocalKeyboardKeyContentScale.current ?: 1f)

@Composable
fun keyContentScale(width: Float, height: Float): Float = keyContentScale(Dp(width), Dp(height))

/** Hints grow more slowly with the key than labels do. */
fun adaptiveHintScale(contentScale: Float): Float = sqrt(contentScale.coerceAtLeast(0f))

/** The size (dp) of an icon of [baseDp] on a [width] x [height] key: scaled, never past 60% of the shorter side. */
@Composable
fun keyIconSizeDp(width: Float, height: Float, baseDp: Float = 20f): Float =
    min(baseDp * keyContentScale(width, height), min(width, height) * 0.6f)

/**
 * The label size (sp) of [label] on a [width] x [height] key: [baseSp] scaled with the key and
 * [keyTextScale], then shrunk so the label fits 85% of the width and 60% of the height at
 * [fontScale].
 */
@Composable
fun keyLabelSizeSp(
    label: String,
    baseSp: Float,
    width: Float,
    height: Float,
    fontScale: Float,
    keyTextScale: Float = 1f,
): Float {
    val scaled = baseSp * keyContentScale(width, height) * keyTextScale
    val scale = fontScale.coerceAtLeast(0.1f)
    // A full-width character is about as wide as the type is high; a Latin one about 0.6 of it.
    val ems = label.sumOf { if (it.code < 0x2E80) 0.6 else 1.0 }.toFloat().coerceAtLeast(1f)
    val fitWidth = width * 0.85f / ems / scale
    val fitHeight = height * 0.6f / scale
    return min(scaled, min(fitWidth, fitHeight)).coerceAtLeast(1f)
}

@Composable
fun keyLabelSizeSp(label: String, baseSp: Float, width: Dp, height: Dp, fontScale: Float, keyTextScale: Float = 1f): Float =
    keyLabelSizeSp(label, baseSp, width.value, height.value, fontScale, keyTextScale)
