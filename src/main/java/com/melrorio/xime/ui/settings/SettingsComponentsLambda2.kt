/*
 * Passes a settings group row its title and icon resource ids, modifier and content lambda again
 * when the recompose scope invokes this object with a composer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/** Recompose callback for a settings group row. */
class SettingsComponentsLambda2(
    @JvmField val titleRes: Int,
    @JvmField val iconRes: Int,
    @JvmField val modifier: Modifier,
    @JvmField val content: ComposableLambdaImpl,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Bit 0 is set on the stored flags so the row runs its body; defaults passes through unchanged
     * and changedArg is not read.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val updateChangedFlags = updateChangedFlags(changed or 1)
        PluginEntries.SettingsGroupRow(titleRes, iconRes, modifier, content, composer, updateChangedFlags, defaults)
        return Unit
    }
}
