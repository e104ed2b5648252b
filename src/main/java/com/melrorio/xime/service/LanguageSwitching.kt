package com.melrorio.xime.service

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences

/**
 * The language key: the next of the enabled languages (in the settings' language order) after the
 * one typed now, on the mode it is typed in ([languageModeFor]); a language with no mode is passed
 * over. CURRENT_ENGLISH switches between the schema's language and English; SPECIFIC_ENGLISH and
 * SPECIFIC_PAIR go from the first language the languages page saved to the second (English unless
 * one was chosen), and from any other to the first.
 */
fun XimeInputMethodService.switchToNextLanguage(mode: LanguageSwitchMode = LanguageSwitchMode.CYCLE) {
    if (mode == LanguageSwitchMode.CURRENT_ENGLISH) return toggleInputMode()
    val state = uiState.value
    val current = if (state.isAsciiMode) InputLanguage.ENGLISH else state.inputProfile.language
    if (mode != LanguageSwitchMode.CYCLE) {
        val options = LanguagePreferences.switchOptions(this)
        val first = options.language ?: return toggleInputMode()
        val next = if (current == first) options.partner ?: InputLanguage.ENGLISH else first
        return selectInputLayout(languageModeFor(next) ?: return)
    }
    val enabled = LanguagePreferences.enabled(this)
    val languages = InputModes.languageOrder(this).filter { it in enabled }
    val start = languages.indexOf(current)
    val target = (1..languages.size).asSequence()
        .map { languages[(start + it).mod(languages.size)] }
        .firstNotNullOfOrNull { languageModeFor(it) } ?: return
    selectInputLayout(target)
}

/**
 * The mode [language] is typed in: English's own; else the schema shown when it types [language],
 * the one last used for it ("mode_profile_<id>"), its first schema; else its letters ("letters_<id>").
 */
internal fun XimeInputMethodService.languageModeFor(language: InputLanguage): String? {
    if (language == InputLanguage.ENGLISH) return InputProfiles.ENGLISH_SCHEMA
    val state = uiState.value
    val schemas = state.schemas.filter { it.language == language && it.profile.mode == 1 }.map { it.schemaId }
    val last = SettingsPreferences.getPrefsPublic(this).getString("mode_profile_${language.id}", null)
    return state.currentSchemaId.takeIf { it.isNotEmpty() && InputModes.languageOf(it, state.schemas) == language }
        ?: last?.takeIf { it in schemas }
        ?: schemas.firstOrNull()
        ?: LetterLanguage.of(language)?.let { "letters_${language.id}" }
}
