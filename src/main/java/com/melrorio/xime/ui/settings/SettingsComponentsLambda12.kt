/*
 * Stores every argument of the keyboard theme card and passes them back, in the same order, when
 * the recompose scope invokes this object with a composer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.ui.theme.KeyboardColorScheme

/** Recompose callback for the keyboard theme card. */
class SettingsComponentsLambda12(
    @JvmField val scheme: KeyboardColorScheme,
    @JvmField val profiles: FrostedGlassProfiles,
    @JvmField val flag: Boolean,
    @JvmField val action: Function0<Unit>,
    @JvmField val modifier: Modifier,
    @JvmField val label: String?,
    @JvmField val optionalFlag: Boolean?,
    @JvmField val amount: Float,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * changedArg is ignored; the stored flags get bit 0 set so the card runs again, and defaults
     * is forwarded as captured so the card treats the same parameters as omitted.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        PluginEntries.KeyboardThemeCard(
            scheme, profiles, flag, action, modifier, label, optionalFlag, amount, composer,
            updateChangedFlags, defaults
        )
        return Unit
    }
}
