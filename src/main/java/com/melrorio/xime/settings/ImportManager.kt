package com.melrorio.xime.settings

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
}
