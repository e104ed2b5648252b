/*
 * Stores every argument of one KeyboardRowWithConfig_WRlF7ds call and, when invoked with a
 * Composer, makes that call again with it. The flag words come from the stored f$23, f$25 and f$26
 * rather than from the changed argument, so the call does not depend on the caller's flags.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class `KeyboardLayoutKt$$ExternalSyntheticLambda77`(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: List<*>,
    @JvmField val `f$2`: Function1<*, *>,
    @JvmField val `f$3`: KeyboardRowConfig,
    @JvmField val `f$4`: Boolean,
    @JvmField val `f$5`: Boolean,
    @JvmField val `f$6`: Modifier,
    @JvmField val `f$7`: Function2<*, *, *>,
    @JvmField val `f$8`: Function1<*, *>,
    @JvmField val `f$9`: Function1<*, *>,
    @JvmField val `f$10`: Boolean,
    @JvmField val `f$11`: Boolean,
    @JvmField val `f$12`: Function1<*, *>,
    @JvmField val `f$13`: Function2<*, *, *>,
    @JvmField val `f$14`: Int,
    @JvmField val `f$15`: Float,
    @JvmField val `f$16`: Float,
    @JvmField val `f$17`: Float,
    @JvmField val `f$18`: Boolean,
    @JvmField val `f$19`: Int,
    @JvmField val `f$20`: Float,
    @JvmField val `f$21`: Int,
    @JvmField val `f$22`: Boolean,
    @JvmField val `f$23`: Int,
    @JvmField val `f$25`: Int,
    @JvmField val `f$26`: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Bit 1 is forced on in the first flag word before adjustment, so a stored 4 becomes 5; the
     * second word is adjusted as stored, and f$26 is passed through unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) {
        val changedFlags = updateChangedFlags(`f$23` or 1)
        val secondChangedFlags = updateChangedFlags(`f$25`)
        KeyboardRowWithConfig_WRlF7ds(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`,
            `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, composer,
            changedFlags, secondChangedFlags, `f$26`
        )
    }
}
