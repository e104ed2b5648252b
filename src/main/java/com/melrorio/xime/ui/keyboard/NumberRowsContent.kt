/*
 * Captures the arguments of NumberKeyboardLayoutKt.NumberRows_iUTa2Do, including a nested content
 * lambda, and replays them into that call whenever this (Composer, Int) function is invoked.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

class NumberRowsContent(
    private val onKeyClick: (String) -> Unit,
    private val keyColor: Long,
    private val keyPressedColor: Long,
    private val keyTextColor: Long,
    private val compact: Boolean,
    private val keyGap: Float,
    private val keyHeight: Float,
    private val onLongPress: (String) -> Unit,
    private val content: Function2<Composer, Int, Unit>,
    private val hintColor: Long,
    private val label: String,
    changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The caller's changed bits are replaced by updateChangedFlags(1), which forces the rows
        // to run again.
        NumberKeyboardLayoutKt.NumberRows_iUTa2Do(onKeyClick, keyColor, keyPressedColor, keyTextColor, compact, keyGap, keyHeight, onLongPress, content, hintColor, label, composer, Updater.updateChangedFlags(1))
    }
}
