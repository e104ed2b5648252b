package com.melrorio.xime.settings

/**
 * Frosted glass behind the keyboard: whether it is on, how far the background blurs (dp), how
 * much of the background shows through, and how opaque the keys stay over it.
 */
data class FrostedGlassConfig(
    val enabled: Boolean,
    val blurRadiusDp: Float = 10f,
    val backgroundOpacity: Float = 0.2f,
    val keyOpacity: Float = 0.8f,
) {
    /** Values held to their ranges (blur 0..25 dp, opacities 0..1); a value that is not a number takes [fallback]'s. */
    fun normalized(fallback: FrostedGlassConfig = FrostedGlassConfig(false)): FrostedGlassConfig = FrostedGlassConfig(
        enabled,
        blurRadiusDp.takeIf { it.isFinite() }?.coerceIn(0f, MAX_BLUR_DP) ?: fallback.blurRadiusDp,
        backgroundOpacity.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: fallback.backgroundOpacity,
        keyOpacity.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: fallback.keyOpacity,
    )

    companion object {
        const val MAX_BLUR_DP = 25f
    }
}
