/*
 * Holds the keyboard colour schemes and answers colour lookups by theme id. `scheme` builds each
 * entry of `builtin`, and `reload` swaps in any configured overrides to form `themes`. Every
 * getter reads `themes` through `getThemeById`, then picks the dark or light field of the matched
 * scheme.
 */
package com.melrorio.xime.ui.theme

import android.content.Context
import androidx.compose.ui.graphics.Color

/**
 * The keyboard colour schemes the app ships. Every lookup by id falls back to the first scheme,
 * so an unknown or removed id still draws a readable keyboard.
 */
object KeyboardThemes {
    /** The built-in scheme whose accent the custom-image scheme keeps (and whose icon colour it shows). */
    const val baseThemeId = "soft_blue"

    /**
     * The dark key, surface and special-key colours have shared defaults, and `accentDark`
     * defaults to the light accent, so most entries pass only light colours. Every scheme built
     * here gets the same key and candidate text colours, and its selected-candidate text uses its
     * accent.
     */
    private fun scheme(
        id: String,
        name: String,
        accent: Long,
        keyLight: Long,
        surfaceLight: Long,
        specialLight: Long,
        keyDark: Long = 0xFF3A3A3C,
        surfaceDark: Long = 0xFF1C1C1E,
        specialDark: Long = 0xFF2C2C2E,
        accentDark: Long = accent,
    ) = KeyboardColorScheme(
        id = id,
        name = name,
        specialKeyLight = Color(specialLight),
        specialKeyDark = Color(specialDark),
        accentLight = Color(accent),
        accentDark = Color(accentDark),
        surfaceLight = Color(surfaceLight),
        surfaceDark = Color(surfaceDark),
        keyBgLight = Color(keyLight),
        keyBgDark = Color(keyDark),
        keyTextColorLight = Color(0xFF202124),
        keyTextColorDark = Color(0xFFF1F3F4),
        candidateTextColorLight = Color(0xFF202124),
        candidateTextColorDark = Color(0xFFE8EAED),
        candidateSelectedTextColorLight = Color(accent),
        candidateSelectedTextColorDark = Color(accentDark),
    )

    /**
     * Order matters: the first entry is the fallback for unknown ids. "pure_black" and
     * "transparent_glass" also give their four dark colours positionally; the others name
     * `accentDark`. Only "dynamic" sets `isDynamic`, through `copy`.
     */
    private val builtin: List<KeyboardColorScheme> = listOf(
        scheme("pure_black", "纯黑", 0xFF5F6368, 0xFFFFFFFF, 0xFFE8EAED, 0xFFC4C7CC, 0xFF333333, 0xFF000000, 0xFF1F1F1F, 0xFFBDC1C6),
        scheme("soft_blue", "柔蓝", 0xFF1A73E8, 0xFFFFFFFF, 0xFFE3ECF8, 0xFFC5D6EE, accentDark = 0xFF8AB4F8),
        scheme("lavender_purple", "薰衣草紫", 0xFF7E57C2, 0xFFFFFFFF, 0xFFEDE7F6, 0xFFD1C4E9, accentDark = 0xFFB39DDB),
        scheme("mint_green", "薄荷绿", 0xFF00897B, 0xFFFFFFFF, 0xFFE0F2F1, 0xFFB2DFDB, accentDark = 0xFF80CBC4),
        scheme("sakura_pink", "樱花粉", 0xFFD81B60, 0xFFFFFFFF, 0xFFFCE4EC, 0xFFF8BBD0, accentDark = 0xFFF48FB1),
        scheme("cream_beige", "奶油米", 0xFF8D6E63, 0xFFFFFDF7, 0xFFF5EFE0, 0xFFE6DCC5, accentDark = 0xFFBCAAA4),
        scheme("sunset_gradient", "日落", 0xFFF4511E, 0xFFFFFFFF, 0xFFFFE0D0, 0xFFFFC2A8, accentDark = 0xFFFF8A65),
        scheme("aurora_gradient", "极光", 0xFF00ACC1, 0xFFFFFFFF, 0xFFDDF3F5, 0xFFB2EBF2, accentDark = 0xFF80DEEA),
        scheme("olivcelso_desert", "沙漠", 0xFFA1887F, 0xFFFFFBF2, 0xFFEFE3CF, 0xFFDCC8A8, accentDark = 0xFFD7CCC8),
        scheme("transparent_glass", "透明玻璃", 0xFF5F6368, 0x66FFFFFF, 0x33FFFFFF, 0x44FFFFFF, 0x55333333, 0x33000000, 0x44222222, 0xFFBDC1C6),
        scheme("dynamic", "莫奈取色", 0xFF6750A4, 0xFFFFFFFF, 0xFFF3EDF7, 0xFFE8DEF8, accentDark = 0xFFD0BCFF).copy(isDynamic = true),
        scheme("custom_image", "自定义图片", 0xFF1A73E8, 0xCCFFFFFF, 0xFFE8EAED, 0xAAE0E0E0, accentDark = 0xFF8AB4F8),
    )

    /**
     * Starts as `builtin`, so lookups work before `reload` runs. `reload` assigns a new list and
     * never mutates this one, so a reader sees either the old list or the new one whole.
     */
    @Volatile
    private var themes: List<KeyboardColorScheme> = builtin

    /** Schemes a loaded configuration put in place of a built-in one, by id. */
    @Volatile
    var configOverrides: Map<String, KeyboardColorScheme> = emptyMap()
        private set

    /** Builds the list again; each built-in scheme is replaced by its override when there is one. */
    fun reload(context: Context) {
        // Maps over `builtin` rather than `themes`, so the list keeps its twelve entries in
        // built-in order. An override whose id matches no built-in scheme is ignored, and a
        // dropped override reverts to the built-in scheme. For example, an override for
        // "mint_green" replaces only the fourth entry.
        themes = builtin.map { configOverrides[it.id] ?: it }
    }

    /**
     * Returns the current list reference itself; a later `reload` does not change a list already
     * handed out.
     */
    fun getThemesCache(): List<KeyboardColorScheme> = themes

    /**
     * A null or unknown id gives the first scheme. `first()` cannot throw, because `themes` always
     * has as many entries as `builtin`.
     */
    fun getThemeById(id: String?): KeyboardColorScheme = themes.firstOrNull { it.id == id } ?: themes.first()

    fun getAccentColor(themeId: String, isDark: Boolean): Color =
        getThemeById(themeId).let { if (isDark) it.accentDark else it.accentLight }

    /**
     * The scheme's own enter-key colour for the mode wins; when it is null, the accent of the same
     * mode is used.
     */
    fun getEnterKeyColor(themeId: String, isDark: Boolean): Color =
        getThemeById(themeId).let { (if (isDark) it.enterKeyDark else it.enterKeyLight) ?: if (isDark) it.accentDark else it.accentLight }

    /**
     * Reads only the light field, so dark mode gets the same colour; a null field falls back to
     * the fixed dark text colour.
     */
    fun getSpecialKeyTextColor(themeId: String): Color =
        getThemeById(themeId).specialKeyTextColorLight ?: Color(0xFF202124)

    fun getKeyboardBackgroundColor(themeId: String, isDark: Boolean): Color =
        getThemeById(themeId).let { if (isDark) it.keyboardBgDark else it.keyboardBgLight }

    /**
     * This and the other `Override` getters return the scheme's field as is, nullable, leaving any
     * default to the caller.
     */
    fun getKeyBgColorOverride(themeId: String, isDark: Boolean): Color? =
        getThemeById(themeId).let { if (isDark) it.keyBgDark else it.keyBgLight }

    fun getKeyTextColorOverride(themeId: String, isDark: Boolean): Color? =
        getThemeById(themeId).let { if (isDark) it.keyTextColorDark else it.keyTextColorLight }

    fun getCandidateTextColorOverride(themeId: String, isDark: Boolean): Color? =
        getThemeById(themeId).let { if (isDark) it.candidateTextColorDark else it.candidateTextColorLight }

    fun getCandidateSelectedTextColorOverride(themeId: String, isDark: Boolean): Color? =
        getThemeById(themeId).let { if (isDark) it.candidateSelectedTextColorDark else it.candidateSelectedTextColorLight }
}
