package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.vector.ImageVector

// Recomposes GuideText.MarketStoreCard_0Iq9blc with its captured arguments.
class `MarketHubScreenKt$$ExternalSyntheticLambda109`(
    @JvmField val `f$0`: ImageVector,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: String,
    @JvmField val `f$4`: String,
    @JvmField val `f$5`: String,
    @JvmField val `f$6`: List<*>,
    @JvmField val `f$7`: String,
    @JvmField val `f$8`: Function1<*, *>,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: ComposableLambdaImpl,
    @JvmField val `f$11`: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Bit 0 is set on the captured flags before they are handed to the card. The changed value
        // passed to invoke is not used.
        val updateChangedFlags = Updater.updateChangedFlags(`f$11` or 1)
        GuideText.MarketStoreCard_0Iq9blc(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, composer,
            updateChangedFlags
        )
    }
}
