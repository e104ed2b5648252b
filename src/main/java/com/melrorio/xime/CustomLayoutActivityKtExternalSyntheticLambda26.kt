/*
 * Pairs an optional no-argument callback with a MutableState<Boolean?> flag, so one invocation
 * both updates the flag and runs the callback. Most classIds set the state to false before
 * calling, which leaves the flag written even if the callback then throws. A few call first, some
 * write true or null, and branch 20 only reads the state to decide whether to call.
 */
package com.melrorio.xime

import androidx.compose.runtime.MutableState
import com.melrorio.xime.ui.settings.PluginEntries

class CustomLayoutActivityKtExternalSyntheticLambda26(
    val function: (() -> Unit)?,
    val state: MutableState<Boolean?>,
    // Selects which captured lambda body runs.
    val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                // Because the write comes first, a callback that reads this same state already
                // sees false.
                state.value = false
                // !! throws a NullPointerException when function is null, after state has already
                // been set.
                function!!.invoke()
            }
            1 -> {
                state.value = false
                function!!.invoke()
            }
            2 -> {
                state.value = false
                function!!.invoke()
            }
            3 -> {
                // Here the callback runs before the write, so it still sees the earlier value. If
                // it throws, state stays unchanged.
                function?.invoke()
                state.value = false
            }
            4 -> {
                function?.invoke()
                // Writes true rather than false, and only after the callback returns.
                state.value = true
            }
            5 -> {
                state.value = false
                function!!.invoke()
            }
            6 -> {
                state.value = false
                function!!.invoke()
            }
            7 -> {
                state.value = false
                function!!.invoke()
            }
            8 -> {
                state.value = false
                function?.invoke()
            }
            9 -> {
                // Writes true before an optional call, so a null function leaves just the state
                // change.
                state.value = true
                function?.invoke()
            }
            10 -> {
                state.value = false
                function?.invoke()
            }
            11 -> {
                state.value = false
                function?.invoke()
            }
            12 -> {
                function?.invoke()
                // Writes null, the third value a Boolean? state can hold.
                state.value = null
            }
            13 -> {
                function?.invoke()
                state.value = false
            }
            14 -> {
                state.value = false
                function!!.invoke()
            }
            15 -> {
                state.value = false
                function!!.invoke()
            }
            16 -> {
                state.value = false
                function!!.invoke()
            }
            17 -> {
                state.value = false
                function!!.invoke()
            }
            18 -> {
                state.value = false
                function?.invoke()
            }
            19 -> {
                state.value = false
                function!!.invoke()
            }
            // The cast to Boolean throws if state currently holds null.
            20 -> {
                // This branch never writes state. It calls function only when the PluginEntries
                // state holds false.
                if (!(state.value as Boolean)) {
                    function!!.invoke()
                }
            }
            else -> {
                // Any classId above 20 falls back to writing false and then calling function,
                // which must be non-null.
                state.value = false
                function!!.invoke()
            }
        }
    }
}
