/*
 * Sends JapaneseKanaAction.Input with the choice's romaji to whatever function actionState holds
 * at call time, so a later change to that state is picked up.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

class JapaneseKanaKeyboardLayoutExternalSyntheticLambda63(
    @JvmField val choice: KanaChoice,
    @JvmField val actionState: MutableState<*>,
    @JvmField val variant: Int,
) : () -> Any {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        val state = actionState
        val choice = choice
        // Variant 0 returns Unit and any other variant returns true, and the input sent is the
        // same either way.
        return when (variant) {
            0 -> {
                (state.value as Function1<Any?, Any?>).invoke(JapaneseKanaAction.Input(choice.romaji))
                Unit
            }
            else -> {
                (state.value as Function1<Any?, Any?>).invoke(JapaneseKanaAction.Input(choice.romaji))
                true
            }
        }
    }
}
