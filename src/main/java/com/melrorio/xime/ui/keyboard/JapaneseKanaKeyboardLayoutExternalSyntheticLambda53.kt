/*
 * Calls KanaFlickButton again with the arguments it captured, so the composer can rerun that
 * button with the same inputs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class JapaneseKanaKeyboardLayoutExternalSyntheticLambda53(
    @JvmField val key: KanaFlickKey,
    @JvmField val onAction: Function1<*, *>,
    @JvmField val textColor: Long,
    @JvmField val keyColor: Long,
    @JvmField val modifier: Modifier,
    @JvmField val onLongPress: Function0<*>,
    @JvmField val enabled: Boolean,
    @JvmField val labelScale: Float,
    @JvmField val sizeScale: Float,
    @JvmField val shiftTargets: ShiftSlideTargets,
    @JvmField val character: Char?,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Sets bit 0 of the stored changed flags before updateChangedFlags, while defaultFlags are
        // passed through as stored.
        val updatedFlags = Updater.updateChangedFlags(changedFlags or 1)
        InfoPanelKt.KanaFlickButton_79Alwgo(
            key, onAction, textColor, keyColor, modifier, onLongPress, enabled, labelScale, sizeScale,
            shiftTargets, character, composer, updatedFlags, defaultFlags
        )
    }
}
