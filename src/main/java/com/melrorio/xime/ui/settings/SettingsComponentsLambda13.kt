/*
 * Captures the modifier, the frosted glass and background configs, the dark-theme flag, six Long
 * values and two toggles, and hands them unchanged to the half-height theme preview when invoked
 * with a composer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.FrostedGlassConfig

/** Recompose callback for the half-height theme preview; the changed flags are fixed. */
class SettingsComponentsLambda13(
    @JvmField val modifier: Modifier,
    @JvmField val frostedGlassConfig: FrostedGlassConfig,
    @JvmField val backgroundConfig: BackgroundConfig,
    @JvmField val keyboardDarkTheme: Boolean,
    @JvmField val keyBackground: Long,
    @JvmField val specialKeyBackground: Long,
    @JvmField val keyText: Long,
    @JvmField val specialKeyText: Long,
    @JvmField val tintColor: Long,
    @JvmField val lensReadableFill: Long,
    @JvmField val firstToggle: Boolean,
    @JvmField val secondToggle: Boolean,
    changed: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        // Every call uses the constant 3073 here; the constructor's changed value is neither
        // stored nor read, so it has no effect on the flags passed on.
        val updateChangedFlags = Updater.updateChangedFlags(3073)
        // The Long arguments go through in declaration order, so adding or reordering fields must
        // keep this call in step.
        PluginEntries.ThemeHalfPreview_fNjPz80(
            modifier, frostedGlassConfig, backgroundConfig, keyboardDarkTheme, keyBackground,
            specialKeyBackground, keyText, specialKeyText, tintColor, lensReadableFill, firstToggle,
            secondToggle, composer, updateChangedFlags
        )
        return Unit
    }
}
