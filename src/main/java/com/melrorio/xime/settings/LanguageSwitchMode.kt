package com.melrorio.xime.settings

/** What the language key does: cycle the enabled languages, or switch to English / a fixed language / a pair. */
enum class LanguageSwitchMode {
    CYCLE,
    CURRENT_ENGLISH,
    SPECIFIC_ENGLISH,
    SPECIFIC_PAIR,
}
