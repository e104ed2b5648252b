/*
 * Holds every argument of NumberKeyboardLayoutKt.NumberKeyboardLayout_72GsusU so the number
 * keyboard can be drawn later through a plain (Composer, Int) function, replaying the same
 * captured values each time it is invoked.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class NumberKeyboardLayoutContent(
    private val onKeyClick: (String) -> Unit,
    private val keyColor: Long,
    private val keyPressedColor: Long,
    private val keyTextColor: Long,
    private val keyLabelColor: Long,
    private val keyBorderColor: Long,
    private val compact: Boolean,
    private val keyRadius: Float,
    private val keyGap: Float,
    private val keyHeight: Float,
    private val keyWidth: Dp?,
    private val keySpacing: Dp?,
    private val modifier: Modifier,
    private val onLongPress: (String) -> Unit,
    private val selected: Boolean,
    private val hintColor: Long,
    private val enabled: Boolean,
    private val label: String,
    changed: Int,
    variant: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is not used; updateChangedFlags(1) passes the force bit, so
        // the callee redraws instead of relying on the caller's parameter-change bits.
        NumberKeyboardLayoutKt.NumberKeyboardLayout_72GsusU(onKeyClick, keyColor, keyPressedColor, keyTextColor, keyLabelColor, keyBorderColor, compact, keyRadius, keyGap, keyHeight, keyWidth, keySpacing, modifier, onLongPress, selected, hintColor, enabled, label, composer, Updater.updateChangedFlags(1))
    }
}
