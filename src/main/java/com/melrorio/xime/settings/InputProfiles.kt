package com.melrorio.xime.settings

/** The profile each schema id stands for. */
object InputProfiles {
    const val ENGLISH_SCHEMA = "__xime_english"

    /** The profile a schema id implies by itself (bundled naming: t9, 14, double_pinyin, wubi, stroke, ...). */
    fun builtin(schemaId: String): InputProfile {
        val id = schemaId.lowercase()
        val mode = if (id.startsWith("__") && id != ENGLISH_SCHEMA) 0 else 1
        LetterLanguage.ofSchema(schemaId)?.let {
            return InputProfile(it.language, InputScheme.DIRECT, resolveLayout(it.keyboard, null), mode)
        }
        val language = when {
            id == ENGLISH_SCHEMA || id.startsWith("english") || id.startsWith("easy_en") || id.startsWith("melt_eng") ->
                InputLanguage.ENGLISH
            SchemaLanguageChoice.JAPANESE_ID.containsMatchIn(id) -> InputLanguage.JAPANESE
            else -> InputLanguage.CHINESE
        }
        val scheme = when (language) {
            InputLanguage.ENGLISH -> if (id == ENGLISH_SCHEMA) InputScheme.DIRECT else InputScheme.WORDS
            InputLanguage.JAPANESE -> if ("kana" in id) InputScheme.KANA else InputScheme.ROMAJI
            else -> when {
                "double_pinyin" in id || "shuangpin" in id -> InputScheme.DOUBLE_PINYIN
                "wubi_pinyin" in id || "wubi_trad" in id -> InputScheme.WUBI_PINYIN
                "wubi" in id -> InputScheme.WUBI
                "stroke" in id -> InputScheme.STROKE
                "cangjie" in id -> InputScheme.CANGJIE
                "pinyin" in id || id == "rime_ice" || "luna" in id || "terra" in id -> InputScheme.PINYIN
                else -> InputScheme.EXTERNAL
            }
        }
        val layout = when {
            "handwriting" in id -> InputLayout.HANDWRITING
            "t9" in id -> InputLayout.T9
            "14" in id -> InputLayout.MERGED14
            "bopomofo" in id || "zhuyin" in id -> InputLayout.ZHUYIN
            scheme == InputScheme.KANA -> InputLayout.KANA
            scheme == InputScheme.STROKE -> InputLayout.STROKE
            else -> InputLayout.QWERTY
        }
        return InputProfile(language, scheme, layout, mode)
    }

    /** The profile of [schemaId], shown on the layout [layoutId] when one is given. */
    @JvmOverloads
    fun describe(schemaId: String, name: String? = null, layoutId: String? = null): InputProfile {
        val base = builtin(schemaId)
        // A schema named in another script than its id still types the language its name says.
        val named = if (name != null && SchemaLanguageChoice.JAPANESE_NAMES.any { name.contains(it as String) }) {
            base.copy(language = InputLanguage.JAPANESE)
        } else base
        return if (layoutId == null) named else named.copy(layout = resolveLayout(layoutId, named.layout))
    }

    /** The profile of the schema in use. */
    fun current(schemaId: String): InputProfile = describe(schemaId)

    /** The layout a user letter layout is shown as: merged keys make it a merged keyboard. */
    fun customLayout(layout: CustomKeyboardLayout): InputLayout =
        InputLayout(layout.id, layout.name, if (layout.mergedGroups.isEmpty()) LayoutKind.ALPHABETIC else LayoutKind.MERGED)

    /**
     * The built-in layout [id], else a user or built-in letter layout, else a letter set named by [id] (alphabetic), else [fallback], else
     * an alphabetic layout carrying the id.
     */
    fun resolveLayout(id: String, fallback: InputLayout?): InputLayout =
        InputLayout.BUILTIN.firstOrNull { it.id == id }
            ?: CustomKeyboardLayouts.find(id)?.let { customLayout(it) }
            ?: LetterLanguage.entries.firstOrNull { it.keyboard == id }
                ?.let { InputLayout(id, it.language.displayName, LayoutKind.ALPHABETIC) }
            ?: fallback
            ?: InputLayout(id, id, LayoutKind.ALPHABETIC)
}
