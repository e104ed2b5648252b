/*
 * Replays the stored arguments into NumberKeyboardLayoutKt.NumberSymbolRail__HWBGAs, which draws
 * the symbol rail with its click handler and optional long-press handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class NumberSymbolRailContent(
    private val symbols: List<String>,
    private val onSymbolClick: (String) -> Unit,
    private val onSymbolLongPress: ((String) -> Unit)?,
    private val keyColor: Long,
    private val keyPressedColor: Long,
    private val textColor: Long,
    private val compact: Boolean,
    private val keyRadius: Float,
    private val keyGap: Float,
    private val modifier: Modifier,
    private val flags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Unlike the sibling wrappers, this one keeps the stored flags and only adds the force
        // bit, so the callee still receives the captured change bits.
        NumberKeyboardLayoutKt.NumberSymbolRail__HWBGAs(symbols, onSymbolClick, onSymbolLongPress, keyColor, keyPressedColor, textColor, compact, keyRadius, keyGap, modifier, composer, Updater.updateChangedFlags(flags or 1))
    }
}
