/*
 * Turns a block and a one-argument callback into a two-argument composable call. classId selects
 * which screen receives them. The first argument must be a Composer. The second argument is
 * ignored, and fixed changed flags are passed on instead.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class MarketHubScreenExternalSyntheticLambda34 private constructor(
    private val classId: Int,
    private val block: Function0<Any?>,
    private val callback: Function1<Any?, Any?>
) : Function2<Any?, Any?, Any?> {

    // This form always selects the first variant; the last argument is ignored.
    constructor(callback: Function1<Any?, Any?>, block: Function0<Any?>, i: Int) : this(
        0,
        block,
        callback
    )

    /**
     * The fourth argument chooses the variant. Zero and one pick the two GuideText screens, and
     * any other value picks the pairing scanner. The third argument is unused.
     */
    constructor(block: Function0<Any?>, callback: Function1<Any?, Any?>, i: Int, i2: Int) : this(
        i2,
        block,
        callback
    )

    override fun invoke(p1: Any?, p2: Any?): Any {
        val p1Composer = p1 as Composer
        when (classId) {
            0 -> {
                GuideText.SchemesMarketTab(Updater.updateChangedFlags(1), p1Composer, block, callback)
                return Unit
            }
            1 -> {
                GuideText.OtherSettingsContent(Updater.updateChangedFlags(1), p1Composer, block, callback)
                return Unit
            }
            else -> {
                // This branch passes a different fixed flag value than the two GuideText branches.
                PluginEntries.WindowsPairingScanner(Updater.updateChangedFlags(55), p1Composer, block, callback)
                return Unit
            }
        }
    }
}
