@file:JvmName("CandidateBarScaleKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/** 候选条的缩放比例与候选字号系数。 */
@JvmField
val LocalCandidateBarScale = staticCompositionLocalOf { 1.0f }

@JvmField
val LocalCandidateSizeFactor = staticCompositionLocalOf { 1.0f }

/**
 * 以给定比例和候选文字字号（不低于 22 的部分按 22 为基准放大）缩放 density，
 * 并向 content 提供缩放比例与候选字号系数。
 */
@Composable
fun ScaledCandidateBar(scale: Float, content: @Composable () -> Unit) {
    var density = LocalDensity.current
    val textSize = rememberCandidateTextSize()
    // Only text sizes above 22 enlarge the bar. Size 26 with scale 1.1 gives 26 / 22 × 1.1 ≈
    // 1.3, while size 18 gives just 1.1.
    val barScale = (textSize / 22.0f).coerceAtLeast(1.0f) * scale
    // The size factor uses at most 22, so it tops out at 22 / 19 ≈ 1.158, below the 1.2
    // clamp.
    val sizeFactor = candidateSizeFactor(textSize.coerceAtMost(22))
    // At exactly 1.0 the parent's density is reused. The font scale is kept in every case.
    if (barScale != 1.0f) {
        density = Density(density.density * barScale, density.fontScale)
    }
    CompositionLocalProvider(
        LocalDensity provides density,
        LocalCandidateBarScale provides barScale,
        LocalCandidateSizeFactor provides sizeFactor,
        content = content,
    )
}

/** 按可用宽高算出候选条缩放比例，结果在 1.0 到 1.25 之间；宽高无效时为 1.0。 */
fun candidateBarScale(width: Float, height: Float): Float {
    if (width > 0.0f && height > 0.0f) {
        // Example: width 540 and height 440 give min(99 / 66, 1.5) = 1.5, so the result is 1 +
        // 0.5 / 2 = 1.25. Width 360 and height 308 give 1.0.
        return 1.0f + (minOf((height - 44.0f) / 4.0f / 66.0f, width / 360.0f).coerceIn(1.0f, 1.5f) - 1.0f) / 2.0f
    }
    return 1.0f
}

/** 候选字号相对 19 的系数，钳在 0.8 到 1.2 之间。 */
fun candidateSizeFactor(textSize: Int): Float = (textSize / 19.0f).coerceIn(0.8f, 1.2f)
