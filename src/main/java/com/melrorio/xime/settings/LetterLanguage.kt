package com.melrorio.xime.settings

/**
 * A language typed letter by letter on its own keyboard set: [badge] labels its space key,
 * [keyboard] is the id of its letter layout, [wordsModel] the id of its completion word list
 * (a downloadable model), when it has one.
 */
enum class LetterLanguage(val language: InputLanguage, val badge: String, val keyboard: String, val wordsModel: String?) {
    FRENCH(InputLanguage.FRENCH, "FR", "azerty_french", "words-fr"),
    GERMAN(InputLanguage.GERMAN, "DE", "qwertz_german", "words-de"),
    SPANISH(InputLanguage.SPANISH, "ES", "qwerty_spanish", "words-es"),
    ITALIAN(InputLanguage.ITALIAN, "IT", "qwerty_italian", "words-it"),
    MALAY(InputLanguage.MALAY, "MS", "qwerty_malay", "words-ms"),
    RUSSIAN(InputLanguage.RUSSIAN, "RU", "jcuken_russian", "words-ru"),
    KOREAN(InputLanguage.KOREAN, "한", "dubeolsik_korean", null),
    VIETNAMESE(InputLanguage.VIETNAMESE, "VI", "telex_vietnamese", "words-vi");

    companion object {
        fun of(language: InputLanguage): LetterLanguage? = entries.firstOrNull { it.language == language }

        /** The letter language whose keyboard set a schema id names ("<keyboard>" or "letters_<code>"). */
        fun ofSchema(schemaId: String): LetterLanguage? =
            entries.firstOrNull { schemaId == it.keyboard || schemaId == "letters_${it.language.id}" }
    }
}
