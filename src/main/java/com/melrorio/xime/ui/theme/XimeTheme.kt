package com.melrorio.xime.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext

/**
 * The app's Material theme. Its colours follow the keyboard colour scheme [themeId] picks: the
 * scheme's accent is the primary colour and its surface the background; the dynamic scheme takes
 * the wallpaper colours where the system offers them (Android 12 and later).
 */
@Composable
fun XimeTheme(darkTheme: Boolean, themeId: String, content: @Composable () -> Unit) {
    val context = LocalContext.current
    val scheme = KeyboardThemes.getThemeById(themeId)
    val colors = remember(darkTheme, scheme) {
        if (scheme.isDynamic && Build.VERSION.SDK_INT >= 31) {
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        } else {
            val accent = if (darkTheme) scheme.accentDark else scheme.accentLight
            // Transparent (glass) schemes draw their surface over the plain page colour.
            val page = if (darkTheme) Color(0xFF121212) else Color.White
            val surface = (if (darkTheme) scheme.surfaceDark else scheme.surfaceLight).compositeOver(page)
            val onAccent = if (accent.luminance() > 0.5f) Color.Black else Color.White
            val container = accent.copy(alpha = 0.18f).compositeOver(surface)
            if (darkTheme) {
                darkColorScheme(
                    primary = accent, onPrimary = onAccent, primaryContainer = container,
                    secondary = accent, onSecondary = onAccent, secondaryContainer = container,
                    background = surface, surface = surface,
                )
            } else {
                lightColorScheme(
                    primary = accent, onPrimary = onAccent, primaryContainer = container,
                    secondary = accent, onSecondary = onAccent, secondaryContainer = container,
                    background = surface, surface = surface,
                )
            }
        }
    }
    MaterialTheme(colorScheme = colors, content = content)
}
