package com.melrorio.xime.settings

import android.content.SharedPreferences

/**
 * Helpers for the schemas the app writes and imports: the circled-letter markers the generated
 * spelling rules pass keys through, and layout-variant ids.
 */
object ImportManager {
    /** The upper-case circled marker of key [c] (a-z; `;` is ⓪). */
    @JvmStatic
    fun upperCircled(c: Char): Char =
        if (c == ';') '\u24ea' else DoublePinyinScheme.UPPER_CIRCLED[c.lowercaseChar() - 'a']

    /** [text] with each letter a-z replaced by its lower-case circled marker. */
    @JvmStatic
    fun lowerCircled(text: String): String = buildString {
        for (c in text) append(if (c in 'a'..'z') DoublePinyinScheme.LOWER_CIRCLED[c - 'a'] else c)
    }

    /** A layout variant id `<scheme>_custom_pinyin_<hex>` split into (scheme, layout); null otherwise. */
    @JvmStatic
    fun splitLayoutVariant(id: String): Pair<String, String>? =
        CustomKeyboardLayout.LAYOUT_VARIANT.matchEntire(id)?.let { it.groupValues[1] to it.groupValues[2] }

    /** [language]'s layout menu choices: the saved order (one id a line) and the hidden ids. */
    @JvmStatic
    fun read(prefs: SharedPreferences, language: InputLanguage): LayoutMenuPreferences = LayoutMenuPreferences(
        prefs.getString("layout_menu_order_" + language.id, null)?.lines()?.filter { it.isNotEmpty() }.orEmpty(),
        prefs.getStringSet("layout_menu_hidden_" + language.id, null).orEmpty(),
    )
}
