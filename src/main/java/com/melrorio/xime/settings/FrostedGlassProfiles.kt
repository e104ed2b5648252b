/*
 * Stores separate frosted-glass settings for light and dark appearance, picks one by isDark, and
 * switches enabled on both together.
 */
package com.melrorio.xime.settings

data class FrostedGlassProfiles(
    val light: FrostedGlassConfig,
    val dark: FrostedGlassConfig,
) {
    fun forAppearance(isDark: Boolean): FrostedGlassConfig = if (isDark) dark else light

    fun withEnabled(enabled: Boolean): FrostedGlassProfiles = copy(
        light = light.copy(enabled = enabled),
        dark = dark.copy(enabled = enabled),
    )

    fun withAppearance(config: FrostedGlassConfig, isDark: Boolean): FrostedGlassProfiles {
        val defaultOpacity = if (isDark) 0.8F else 0.2F
        // Missing values fall back to side-specific defaults, with the third and fourth arguments
        // swapped between dark and light.
        val normalized = config.normalized(
            FrostedGlassConfig(
                false,
                10.0F,
                defaultOpacity,
                if (isDark) 0.2F else 0.8F,
            ),
        )
        // The other side takes the new enabled flag so both sides stay in step.
        val partner = forAppearance(!isDark).copy(enabled = normalized.enabled)
        return if (isDark) {
            FrostedGlassProfiles(partner, normalized)
        } else {
            FrostedGlassProfiles(normalized, partner)
        }
    }
}
