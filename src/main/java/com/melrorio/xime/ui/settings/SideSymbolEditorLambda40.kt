/*
 * Replays one of two composable calls with the arguments captured at construction, as a Function2
 * taking a composer and a changed value. The private variant field picks the call: 0 leads to
 * PluginEntries.SlotRail and 1 to GuideText.ContributeStatusRow. firstTarget and secondTarget are
 * cast back to the types that variant's constructor accepted.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import kotlin.Function
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

class SideSymbolEditorLambda40 private constructor(
    val variant: Int,
    val number: Int,
    val secondNumber: Int,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstTarget: Any,
    val secondTarget: Function<*>,
) : Function2<Composer, Int, Unit> {

    constructor(
        number: Int,
        secondNumber: Int,
        firstFlag: Boolean,
        secondFlag: Boolean,
        firstAction: Function0<Unit>,
        secondAction: Function0<Unit>,
        flags: Int,
    ) : this(1, number, secondNumber, firstFlag, secondFlag, firstAction, secondAction)

    /**
     * secondNumber holds changedFlags here, not a second count, and becomes the flags passed on to
     * SlotRail.
     */
    constructor(
        number: Int,
        firstFlag: Boolean,
        secondFlag: Boolean,
        modifier: Modifier,
        content: ComposableLambdaImpl,
        changedFlags: Int,
    ) : this(0, number, changedFlags, firstFlag, secondFlag, modifier, content)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val modifier = firstTarget as Modifier
                val content = secondTarget as ComposableLambdaImpl
                // Bit 0 is forced on before the captured flags go through updateChangedFlags, e.g.
                // 6 becomes 7.
                val updateChangedFlags = Updater.updateChangedFlags(secondNumber or 1)
                PluginEntries.SlotRail(number, firstFlag, secondFlag, modifier, content, composer, updateChangedFlags)
            }
            else -> {
                val firstAction = firstTarget as Function0<Unit>
                val secondAction = secondTarget as Function0<Unit>
                // This call uses the constant 1 rather than any captured flags.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                GuideText.ContributeStatusRow(
                    number,
                    secondNumber,
                    firstFlag,
                    secondFlag,
                    firstAction,
                    secondAction,
                    composer,
                    updateChangedFlags
                )
            }
        }
    }
}
