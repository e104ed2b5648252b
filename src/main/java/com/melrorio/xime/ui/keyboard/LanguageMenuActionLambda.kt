/*
 * A single no-argument action whose behaviour is chosen by classId. Its five untyped states are
 * cast to whatever each branch needs. Branch 0 closes the language menu, 1 builds
 * RepeatingKeyActions from stored callbacks and an interval, and 2 writes a scheme into two states
 * and clears the other two. Branches 3, 4 and every other id call changeTab with different flag
 * and name arguments.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.melrorio.xime.settings.DoublePinyinScheme

/**
 * The casts are unchecked, so a state holding the wrong type fails only when the branch reads it.
 */
@Suppress("UNCHECKED_CAST")
class LanguageMenuActionLambda(
    private val state0: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val classId: Int,
) : () -> Any {

    /**
     * Branch 1 returns the RepeatingKeyActions it builds; every other branch returns Unit.
     */
    override fun invoke(): Any {
        when(classId){
            0 -> {
                closeMenu(
                    state0 as MutableState<Boolean>,
                    state1 as MutableState<Boolean>,
                    state2 as MutableState<String?>,
                    state3 as MutableState<Offset>,
                    state4 as MutableState<Boolean>,
                )
            }
            1 -> {
                // Each wrapper reads its state when it is called, not when it is built, so later
                // changes to the stored callbacks take effect.
                val onPress = { (state0.value as () -> Unit).invoke() }
                val onFirst = { (state1.value as () -> Unit).invoke() }
                val onSecond = { (state2.value as () -> Unit).invoke() }
                val withFeedback = { action: () -> Unit -> (state3.value as (() -> Unit) -> Unit).invoke(action) }
                // Any Number is accepted and truncated; for example, 50.9 becomes 50.
                val interval = (state4.value as Number).toLong()
                return RepeatingKeyActions(
                    onPress,
                    { withFeedback(onFirst) },
                    { withFeedback(onSecond) },
                    {},
                    onPress,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    interval,
                    0f,
                )
            }
            2 -> {
                val scheme = copyOf(state0, DoublePinyinScheme.FLYPY)

                state1.value = scheme
                state2.value = scheme
                state3.value = null
                state4.value = ""
            }
            3 -> {
                changeTab(state0, state1, state2, state3, state4, false, null, null)
            }
            4 -> {
                changeTab(state0, state1, state2, state3, state4, true, null, null)
            }
            else -> {
                // Any id other than 0 to 4 lands here and passes "qwerty_14" as the last changeTab
                // argument.
                changeTab(state0, state1, state2, state3, state4, false, null, "qwerty_14")
            }
        }
        return Unit
    }
}
