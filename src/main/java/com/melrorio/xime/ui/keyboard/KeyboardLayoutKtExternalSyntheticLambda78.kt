/*
 * Holds the arguments for one DummyBottomRow_xc8PDNY call and, when invoked, makes that call with
 * the given Composer.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class `KeyboardLayoutKt$$ExternalSyntheticLambda78`(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$2`: List<*>,
    @JvmField val `f$3`: Long,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: Long,
    @JvmField val `f$6`: Float,
    @JvmField val `f$7`: Float,
    @JvmField val `f$8`: Float,
    @JvmField val `f$9`: Int,
    @JvmField val `f$10`: Float,
    @Suppress("UNUSED_PARAMETER") changed: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The flags always start from the constant 1, not from the changed value given to the
     * constructor or to this method.
     */
    override fun invoke(composer: Composer, changed: Int) {
        val changedFlags = updateChangedFlags(1)
        DummyBottomRow_xc8PDNY(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, composer,
            changedFlags
        )
    }
}
