package com.melrorio.xime.settings

import android.content.Context

/**
 * The input languages the user turned on, as ids in "enabled_input_languages". English is always
 * on; Chinese and English are on until the user chooses.
 */
object LanguagePreferences {
    private const val KEY = "enabled_input_languages"

    fun enabled(context: Context): Set<InputLanguage> {
        val stored = SettingsPreferences.getPrefsPublic(context).getStringSet(KEY, null)
            ?: return setOf(InputLanguage.CHINESE, InputLanguage.ENGLISH)
        return InputLanguage.supported.filter { it.id in stored }.toSet() + InputLanguage.ENGLISH
    }

    /** Turns [language] on or off (English stays on). */
    fun save(context: Context, language: InputLanguage, on: Boolean) {
        val now = enabled(context).let { if (on) it + language else it - language } + InputLanguage.ENGLISH
        SettingsPreferences.getPrefsPublic(context).edit().putStringSet(KEY, now.map { it.id }.toSet()).apply()
    }

    /** The language key's switch ("language_switch_*"); it cycles the languages turned on until the user chooses. */
    fun switchOptions(context: Context): LanguageSwitchOptions {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val mode = LanguageSwitchMode.entries.firstOrNull { it.name == prefs.getString("language_switch_mode", null) }
        return LanguageSwitchOptions(
            mode ?: LanguageSwitchMode.CYCLE,
            InputLanguage.fromId(prefs.getString("language_switch_language", null)),
            InputLanguage.fromId(prefs.getString("language_switch_partner", null)),
        )
    }

    fun saveSwitchOptions(context: Context, options: LanguageSwitchOptions) {
        SettingsPreferences.getPrefsPublic(context).edit().putString("language_switch_mode", options.mode.name)
            .putString("language_switch_language", options.language?.id)
            .putString("language_switch_partner", options.partner?.id).apply()
    }

    fun japaneseOn(context: Context): Boolean = InputLanguage.JAPANESE in enabled(context)

    /** Turns on the language [schemaId] types, so picking a schema shows it. */
    fun enableForSchema(context: Context, schemaId: String) {
        val language = InputProfiles.builtin(schemaId).language
        if (language !in enabled(context)) save(context, language, true)
    }

    /**
     * The schema to start with: [saved] when its language is on, else the first of [selectable]
     * whose language is on, else [saved].
     */
    fun nativeSchema(saved: String, selectable: List<String>, enabled: Set<InputLanguage>): String {
        fun on(id: String) = InputProfiles.builtin(id).language in enabled
        if (saved.isNotBlank() && saved in selectable && on(saved)) return saved
        return selectable.firstOrNull { on(it) && InputProfiles.builtin(it).mode == 1 } ?: saved
    }
}
