/*
 * Passes the candidate text size card its captured base font size and modifier again when the
 * recompose scope invokes this object with a composer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/** Recompose callback for the candidate text size card. */
class SettingsComponentsLambda8(
    @JvmField val baseFontSize: Float,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Only the stored changed value, with bit 0 set, reaches the card; changedArg is ignored.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        PluginEntries.CandidateTextSizeCard(baseFontSize, modifier, composer, updateChangedFlags)
        return Unit
    }
}
