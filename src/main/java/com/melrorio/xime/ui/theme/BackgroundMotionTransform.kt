/*
 * Immutable description of how the background is scaled and shifted, optionally blending toward a
 * second transform.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.Stable

/** 背景运动变换：缩放、平移，以及可选的向 [fadeTo] 渐变（其透明度为 [fadeAlpha]）。 */
@Stable data class BackgroundMotionTransform(val scale: Float, val shiftX: Float, val shiftY: Float = 0f, val fadeTo: BackgroundMotionTransform? = null, val fadeAlpha: Float = 0f) {
    /**
     * A fadeTo counts only while its alpha is positive, so fadeTo with alpha 0 is still identity.
     */
    val isIdentity: Boolean get() = scale == 1f && shiftX == 0f && shiftY == 0f && (fadeTo == null || fadeAlpha <= 0f)
    companion object { val Identity = BackgroundMotionTransform(1f, 0f) }
}
