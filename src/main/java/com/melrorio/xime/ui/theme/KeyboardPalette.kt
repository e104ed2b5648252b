/*
 * Builds the set of colours the keyboard draws with, for one theme id in light or dark mode. For
 * most colours, resolveKeyboardPalette takes a theme override from KeyboardThemes first and falls
 * back to the keyboard colour config. Function-key colours go through resolvedSpecialKeyColor. The
 * surface colour comes from the theme's background config, through resolveSolidColorHex or a
 * gradient average. The result is meant to be provided through LocalKeyboardPalette.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.KeysConfigHelper

/** Every surface colour the keyboard paints. */
data class KeyboardPalette(
    val background: Color,
    val key: Color,
    val text: Color,
    val accent: Color,
    val function: Color,
    val functionText: Color,
    val enter: Color,
    val candidateText: Color,
    val selectedText: Color,
    val surface: Color,
)

/**
 * 提供给 composable 树的键盘 [KeyboardPalette]；没有提供时为 null，读取方沿用外层主题。
 */
val LocalKeyboardPalette = staticCompositionLocalOf<KeyboardPalette?> {
    // Because it is a static local, changing its value recomposes the whole provided subtree.
    null
}

// 从已加载的配置构建一个键盘调色板。
fun resolveKeyboardPalette(
    themeId: String,
    useDark: Boolean
): KeyboardPalette {
    // 如有需要，为仅 RGB 的值添加 alpha。
    fun color(argb: Long): Color = Color(if (argb <= 0xFFFFFFL) argb or 0xFF000000L else argb)

    val keysConfig = KeysConfigHelper.keyboardColorsConfig
    val overrides = KeyboardThemes.configOverrides
    // The theme's keyboard background becomes the palette background, and it is the surface colour
    // whenever the theme's background config yields nothing.
    val keyboardBackground = KeyboardThemes.getKeyboardBackgroundColor(themeId, useDark)

    // Key background
    val keyBg = KeyboardThemes.getKeyBgColorOverride(themeId, useDark)
        ?: color(
            if (useDark) keysConfig.keyBgColorDark else keysConfig.keyBgColor
        )

    // Key text
    val keyText = KeyboardThemes.getKeyTextColorOverride(themeId, useDark)
        ?: color(
            if (useDark) keysConfig.keyTextColorDark else keysConfig.keyTextColor
        )

    // Accent color
    val accent = KeyboardThemes.getAccentColor(themeId, useDark)

    // The theme object decides whether the configured special-key colour may replace the theme's
    // own.
    val theme = KeyboardThemes.getThemeById(themeId)

    // Special key — 动态主题或使用主题配色时保留主题默认值；否则显式配置覆盖主题默认值
    val specialKeyBgAdv =
        (if (useDark) keysConfig.specialKeyBgColorDark else keysConfig.specialKeyBgColor)?.let { color(it) }
    // The configured colour wins only for themes that are neither dynamic nor set to use theme
    // colours.
    val specialKeyBg = resolvedSpecialKeyColor(theme, useDark, specialKeyBgAdv)

    // Special key text
    val specialKeyText = if (useDark) Color.White else KeyboardThemes.getSpecialKeyTextColor(themeId)

    // Enter key
    val enterKey = KeyboardThemes.getEnterKeyColor(themeId, useDark)

    // Candidate text
    val candidateText = KeyboardThemes.getCandidateTextColorOverride(themeId, useDark)
        ?: color(
            if (useDark) keysConfig.candidateTextColorDark else keysConfig.candidateTextColor
        )

    // Candidate selected text
    val candidateSelectedText = KeyboardThemes.getCandidateSelectedTextColorOverride(themeId, useDark)
        ?: KeyboardThemes.getThemeById(themeId).let {
            // Unlike the other text colours, this one has no config fallback; without an override
            // it always comes from the theme's light or dark field.
            if (useDark) it.candidateSelectedTextColorDark else it.candidateSelectedTextColorLight
        }

    // Container background — 从主题的 keyboardBackground 派生（纯色或渐变平均色）
    val bgCfg = KeyboardThemes.getThemeById(themeId).keyboardBackground
    // A null config or any other type gives null here, so the surface falls back to the keyboard
    // background. Solid colours in dark mode fall back to the light colour when no dark one is
    // set.
    val bgForMode = when (bgCfg?.type) {
        "solid" -> resolveSolidColorHex(bgCfg!!, useDark)?.let { androidx.compose.ui.graphics.Color(it or 0xFF000000) }
        "gradient" -> {
            // Dark mode uses the dark stop list when present, otherwise the light list.
            val colors = if (useDark) bgCfg!!.colorsDark ?: bgCfg.colors else bgCfg!!.colors
            // Each stop is forced opaque and its channels are averaged; for example stops 0xFF0000
            // and 0x0000FF give red 0.5, green 0, blue 0.5, fully opaque. An empty or null list
            // yields null.
            colors?.takeIf { it.isNotEmpty() }?.map { androidx.compose.ui.graphics.Color(it or 0xFF000000) }?.let { list ->
                androidx.compose.ui.graphics.Color(
                    list.map { it.red }.average().toFloat(),
                    list.map { it.green }.average().toFloat(),
                    list.map { it.blue }.average().toFloat()
                )
            }
        }
        else -> null
    }
    val containerBackground = bgForMode ?: keyboardBackground

    // The arguments are positional, so their order must match the KeyboardPalette fields:
    // background, key, text, accent, function, functionText, enter, candidateText, selectedText,
    // surface.
    return KeyboardPalette(
        keyboardBackground,
        keyBg,
        keyText,
        accent,
        specialKeyBg,
        specialKeyText,
        enterKey,
        candidateText,
        candidateSelectedText,
        containerBackground
    )
}

// 将深灰底色向给定颜色混合 30%，得到柔和的深色按键容器色。
fun softDarkKeyContainer(themeContainerDark: Color): Color {
    // A fraction of 0 would return the grey unchanged and 1 the given colour; 0.3 keeps the result
    // close to the grey.
    return lerp(Color(0xFF30343C), themeContainerDark, 0.3f)
}

// 非动态且不使用主题配色的主题，若有显式配置的功能键颜色则使用它，
// 否则使用主题自带的功能键颜色。
fun resolvedSpecialKeyColor(
    theme: KeyboardColorScheme,
    useDark: Boolean,
    explicitColor: Color?
): Color {
    val themeAccent = if (useDark) theme.specialKeyDark else theme.specialKeyLight
    // All three conditions must hold; a null explicit colour always yields the theme's colour for
    // the current mode.
    return if (!theme.isDynamic && !theme.useThemeColors && explicitColor != null) {
        explicitColor
    } else {
        themeAccent
    }
}

/**
 * Returns the stored hex without adding alpha; callers such as resolveKeyboardPalette OR in full
 * opacity themselves.
 */
fun resolveSolidColorHex(config: BackgroundConfig, dark: Boolean): Long? {
    when (config.type) {
        "solid" -> return if (dark) config.colorDark ?: config.color else config.color
        "gradient" -> {
            val colors = if (dark) config.colorsDark ?: config.colors else config.colors
            // Only the first gradient stop is returned; an empty list gives null through
            // firstOrNull.
            if (colors != null) return colors.firstOrNull()
        }
    }
    // Reached for unknown types and for a gradient with no stop list.
    return null
}
