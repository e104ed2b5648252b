/*
 * Runs a string callback with a fixed value and sets a boolean state to false. The id given at
 * construction decides which of the two happens first.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

class `MarketHubScreenKt$$ExternalSyntheticLambda114`(
    @JvmField val `f$0`: Function1<String, *>,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: MutableState<Boolean>,
    classId: Int,
) : Function0<Unit> {
    @JvmField val `$r8$classId`: Int = classId

    override fun invoke() {
        val state = `f$2`
        val value = `f$1`
        val callback = `f$0`
        // Id 0 calls back before clearing the state; any other id clears it first.
        when (`$r8$classId`) {
            0 -> {
                callback.invoke(value)
                state.value = false
            }
            else -> {
                state.value = false
                callback.invoke(value)
            }
        }
    }
}
