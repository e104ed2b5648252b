/*
 * Holds the arguments of one MarketStoreCard call and replays that call when invoked as a
 * composable body with a composer and change flags. The twelve fields are set once by the
 * constructor and only read afterwards. The card block casts the loosely typed fields back to the
 * string list, callbacks and slot content that MarketStoreCard takes, and rebuilds both colours
 * from their packed Long values.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Recomposes GuideText.MarketStoreCard with its captured arguments.
internal class `MarketHubScreenKt$$ExternalSyntheticLambda109`(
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
        // The stored flags get their lowest bit set before updateChangedFlags adjusts them; the
        // incoming changed value is not read.
        val updateChangedFlags = updateChangedFlags(`f$11` or 1)
        @Suppress("UNCHECKED_CAST")
        (card as (Composer, Int) -> Unit)(composer, updateChangedFlags)
    }

    // The card's colours come as the packed values a Color holds.
    @Suppress("UNCHECKED_CAST")
    private val card: @Composable () -> Unit = {
        GuideText.MarketStoreCard(
            `f$0`, Color(`f$1`.toULong()), Color(`f$2`.toULong()), `f$3`, `f$4`, `f$5`, `f$6` as List<String>, `f$7`,
            `f$8` as (String) -> Unit, `f$9` as () -> Unit, `f$10` as @Composable () -> Unit,
        )
    }
}
