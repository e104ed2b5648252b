package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The padding between a key's cell and its face; null outside a [KeyboardKeySpacingScope]. */
val LocalKeyVisualPadding = compositionLocalOf<PaddingValues?> { null }

/** The cell and inset sizes of the keys of the layout around; [KeyVisualMetrics.Unspecified] outside one. */
val LocalKeyboardKeyVisualMetrics = compositionLocalOf { KeyVisualMetrics.Unspecified }

/** How much larger than usual the keys draw their labels and icons; null means as usual. */
val LocalKeyboardKeyContentScale = compositionLocalOf<Float?> { null }

/** The space a key grid (number pad, nine-key overlay, handwriting pad) leaves under its last row. */
val KeyboardGridBottomMargin = 4.dp

/** Face padding a key uses where no layout gives one. */
private val DefaultKeyVisualPadding = PaddingValues(horizontal = 3.dp, vertical = 4.dp)

/** The padding round a key's face: the layout's, else [fallback], else the keys' usual one. */
@Composable
fun scaledKeyVisualPadding(fallback: PaddingValues? = null): PaddingValues =
    LocalKeyVisualPadding.current ?: fallback ?: DefaultKeyVisualPadding

/**
 * Lays out a key grid in [modifier] with [gapDp] between the key faces (each side of [spacing], in
 * dp, overrides its axis; a floating keyboard takes three quarters of the gap) and hands the keys
 * inside [content] their face padding, cell metrics from [visualPolicy], and, with [scaleContent],
 * a content scale that follows the keyboard's size against a 360 x 240 dp one.
 */
@Composable
fun KeyboardKeySpacingScope(
    modifier: Modifier,
    gapDp: Float,
    visualPolicy: KeyVisualPolicy,
    isFloatingMode: Boolean,
    scaleContent: Boolean,
    spacing: Pair<Float?, Float?>?,
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier) {
        val floatScale = if (isFloatingMode) 0.75f else 1f
        val gapH = (spacing?.first ?: gapDp) * floatScale
        val gapV = (spacing?.second ?: gapDp) * floatScale
        val metrics = keyVisualMetrics(visualPolicy.copy(keyGap = 0f), maxWidth.value, maxHeight.value / 4f, 1f)
            .copy(insetX = gapH / 2f, insetY = gapV / 2f)
        val outerScale = LocalKeyboardKeyContentScale.current ?: 1f
        val scale = if (scaleContent) {
            (minOf(maxWidth.value / 360f, maxHeight.value / 240f).coerceIn(0.8f, 1.25f)) * outerScale
        } else {
            outerScale
        }
        CompositionLocalProvider(
            LocalKeyVisualPadding provides PaddingValues(horizontal = (gapH / 2f).dp, vertical = (gapV / 2f).dp),
            LocalKeyboardKeyVisualMetrics provides metrics,
            LocalKeyboardKeyContentScale provides scale,
        ) {
            content()
        }
    }
}

/**
 * The nine-key pad's key grid: [baseSpacing] dp between faces, [compact] spaced as a floating
 * keyboard, [scaleText] scaling the labels. [fixedKeySize] (a caller's fixed key width and
 * height in dp) is not applied: the grid sizes the keys.
 */
@Composable
@JvmName("nineKeySpacingScope")
fun KeyboardKeySpacingScope(
    modifier: Modifier,
    baseSpacing: Float,
    visualPolicy: KeyVisualPolicy,
    compact: Boolean,
    scaleText: Boolean,
    fixedKeySize: Pair<Float?, Float?>,
    content: @Composable () -> Unit,
) {
    KeyboardKeySpacingScope(modifier, baseSpacing, visualPolicy, compact, scaleText, null, content)
}
