package com.melrorio.xime.settings

/**
 * A language the keyboard types. [id] is its ISO 639-1 code (empty for [UNSPECIFIED], which
 * lets speech recognition pick the language); [typesLettersDirectly] is true where keys commit
 * letters with no conversion schema in between.
 */
enum class InputLanguage(val id: String, val displayName: String, val typesLettersDirectly: Boolean) {
    CHINESE("zh", "中文", false),
    ENGLISH("en", "英语", true),
    JAPANESE("ja", "日语", false),
    KOREAN("ko", "韩语", true),
    RUSSIAN("ru", "俄语", true),
    VIETNAMESE("vi", "越南语", true),
    MALAY("ms", "马来语", true),
    FRENCH("fr", "法语", true),
    GERMAN("de", "德语", true),
    SPANISH("es", "西班牙语", true),
    ITALIAN("it", "意大利语", true),
    UNSPECIFIED("", "自动", false);

    /** Its short badge (中, あ, EN); unlisted languages use their letter-language badge, then their display name. */
    fun badge(): String = when (this) {
        CHINESE -> "中"
        JAPANESE -> "あ"
        ENGLISH -> "EN"
        else -> LetterLanguage.of(this)?.badge ?: displayName
    }

    companion object {
        /** The languages a user can turn on, in the order settings show them. */
        @JvmField
        val supported: List<InputLanguage> = entries.filter { it != UNSPECIFIED }

        /** The languages with their own speech model choice. */
        @JvmField
        val speech: List<InputLanguage> = listOf(CHINESE, ENGLISH, JAPANESE)

        /** The language of [id], or null for an unknown one. */
        @JvmStatic
        fun fromId(id: String?): InputLanguage? = entries.firstOrNull { it.id == id }

        /** The language a Rime schema types: Japanese by its id, English for the English schemas, else Chinese. */
        @JvmStatic
        fun forSchema(schemaId: String): InputLanguage = when {
            SchemaLanguageChoice.JAPANESE_ID.containsMatchIn(schemaId) -> JAPANESE
            schemaId == "en" || schemaId.startsWith("english") || schemaId.startsWith("easy_en") -> ENGLISH
            else -> CHINESE
        }
    }
}
