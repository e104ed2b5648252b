/*
 * Re-runs the marks row: it calls PluginEntries.SliderScaleMarks again with the captured range,
 * marks, modifier and span. It ignores the incoming changed value and passes updateChangedFlags(1)
 * instead.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class SliderScaleMarksLambda1(
    val range: ClosedFloatingPointRange<Float>,
    val marks: List<SliderMark>,
    val modifier: Modifier,
    val span: Dp,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(1)
        PluginEntries.SliderScaleMarks(this.range, this.marks, this.modifier, this.span, composer, updateChangedFlags)
    }
}
