package com.melrorio.xime.settings

import android.content.Context
import android.content.res.Configuration

/**
 * The frosted glass profiles for light and dark keyboards in "kime_settings". On/off is one
 * switch for both ("frosted_glass_enabled"); the rest is kept per appearance (suffix "_dark").
 */
object FrostedGlassPreferences {
    private fun suffix(dark: Boolean) = if (dark) "_dark" else ""

    /** Whether the keyboard is dark: dark mode 1, or 2 (follow) while the system is in night mode. */
    fun isDark(context: Context): Boolean = when (SettingsPreferences.getDarkMode(context)) {
        0 -> false
        1 -> true
        else -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    fun readProfiles(context: Context): FrostedGlassProfiles {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val enabled = prefs.getBoolean("frosted_glass_enabled", false)
        fun read(dark: Boolean): FrostedGlassConfig {
            val defaults = FrostedGlassConfig(enabled, 10f, if (dark) 0.8f else 0.2f, if (dark) 0.2f else 0.8f)
            return FrostedGlassConfig(
                enabled,
                prefs.getFloat("frosted_glass_blur_dp" + suffix(dark), defaults.blurRadiusDp),
                prefs.getFloat("frosted_glass_background_opacity" + suffix(dark), defaults.backgroundOpacity),
                prefs.getFloat("frosted_glass_key_opacity" + suffix(dark), defaults.keyOpacity),
            ).normalized(defaults)
        }
        return FrostedGlassProfiles(read(false), read(true))
    }

    fun saveProfiles(context: Context, profiles: FrostedGlassProfiles) {
        val editor = SettingsPreferences.getPrefsPublic(context).edit()
            .putBoolean("frosted_glass_enabled", profiles.dark.enabled || profiles.light.enabled)
        for ((config, dark) in listOf(profiles.light to false, profiles.dark to true)) {
            editor.putFloat("frosted_glass_blur_dp" + suffix(dark), config.blurRadiusDp)
                .putFloat("frosted_glass_background_opacity" + suffix(dark), config.backgroundOpacity)
                .putFloat("frosted_glass_key_opacity" + suffix(dark), config.keyOpacity)
        }
        editor.apply()
    }
}
