package com.melrorio.xime.settings

/**
 * What a schema types and how: its language, scheme and keyboard. [mode] is 1 for schemas the
 * user picks as an input mode and 0 for the app's internal ones.
 */
data class InputProfile(
    val language: InputLanguage,
    val scheme: InputScheme,
    val layout: InputLayout,
    val mode: Int = 1,
) {
    /** Whether keys commit letters as they are (a letter language), not through the engine. */
    val typesLettersDirectly: Boolean get() = language.typesLettersDirectly

    /** The profile as a menu row's second line names it: its language and its layout. */
    val summary: String get() = "${language.displayName} · ${layout.displayName}"

    val capabilities: InputCapabilities
        get() = InputCapabilities(
            language == InputLanguage.CHINESE && (scheme == InputScheme.PINYIN || scheme == InputScheme.DOUBLE_PINYIN),
            scheme == InputScheme.STROKE,
            scheme == InputScheme.WUBI || scheme == InputScheme.CANGJIE,
            language == InputLanguage.JAPANESE && layout.kind == LayoutKind.KANA_KEYPAD,
            language == InputLanguage.JAPANESE,
        )
}
