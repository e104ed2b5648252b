/*
 * Adapts the captured preferences and change callback to a composable function, so invoking it
 * renders one of three GuideText settings sections chosen by classId.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences

/** Recomposes one of the keyboard settings sections, chosen by [classId]. */
class ExternalGlideSettingsLambda6(
    private val preferences: KeyboardInputPreferences,
    private val onPreferencesChange: (KeyboardInputPreferences) -> Unit,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The incoming changed argument is not read; each branch passes Updater.updateChangedFlags(1)
     * instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Any classId other than 0 or 1, such as 2 or -1, falls to the Japanese long vowel key
        // section.
        when (classId) {
            0 -> GuideText.ExternalGlideSchemeItems(preferences, onPreferencesChange, composer, Updater.updateChangedFlags(1))
            1 -> GuideText.QwertyStaggerSettings(preferences, onPreferencesChange, composer, Updater.updateChangedFlags(1))
            else -> GuideText.JapaneseLongVowelKeySettings(preferences, onPreferencesChange, composer, Updater.updateChangedFlags(1))
        }
    }
}
