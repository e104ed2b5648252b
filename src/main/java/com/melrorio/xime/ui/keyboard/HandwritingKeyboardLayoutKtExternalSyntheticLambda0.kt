/*
 * Holds every argument that HandwritingKeyboardLayout needs, so the layout can be called again
 * later as a Function2 that takes a Composer and an int. The captured values are callbacks, colour
 * longs, ints, flags, a modifier, a content lambda, an input language and text. invoke passes them
 * through unchanged, together with the composer it receives. classId chooses the branch inside
 * invoke.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.InputLanguage

class HandwritingKeyboardLayoutKtExternalSyntheticLambda0(
    val onInput: Function1<Any?, Unit>,
    val onAction: Function0<Unit>,
    val onSecondInput: Function1<Any?, Unit>,
    val onThirdInput: Function1<Any?, Unit>,
    val onFourthInput: Function1<Any?, Unit>,
    val firstColor: Long,
    val secondColor: Long,
    val thirdColor: Long,
    val firstValue: Int,
    val modifier: Modifier,
    val secondValue: Int,
    val fourthColor: Long,
    val fifthColor: Long,
    val firstFlag: Boolean,
    val thirdValue: Int,
    val fourthValue: Int,
    val sixthColor: Long,
    val content: ComposableLambdaImpl,
    val language: InputLanguage,
    val onSecondAction: Function0<Unit>,
    val text: String,
    val secondFlag: Boolean,
    changedFlags: Int,
    val classId: Int
) : Function2<Composer, Int, Unit> {

    // Recomposes the handwriting keyboard layout with the captured arguments
    override fun invoke(composer: Composer, changed: Int) {
        // Whether classId is 0 or any other value, the branch makes the same call with the same
        // arguments.
        val i = classId
        when (i) {
            0 -> {
                // The flags passed on come from a fixed constant through updateChangedFlags, so
                // they do not depend on the caller's changed bits.
                val updatedFlags = updateChangedFlags(100663297)
                // Arguments go through in their captured order, with the composer and the computed
                // flags at the end. Callbacks or colours of the same type could be swapped
                // silently if the constructor order and this call drift apart.
                HandwritingKeyboardLayout(onInput, onAction, onSecondInput, onThirdInput, onFourthInput, firstColor,
                    secondColor, thirdColor, firstValue, modifier, secondValue, fourthColor, fifthColor, firstFlag,
                    thirdValue, fourthValue, sixthColor, content, language, onSecondAction, text, secondFlag, composer,
                    updatedFlags)
            }
            else -> {
                val updatedFlags = updateChangedFlags(100663297)
                HandwritingKeyboardLayout(onInput, onAction, onSecondInput, onThirdInput, onFourthInput, firstColor,
                    secondColor, thirdColor, firstValue, modifier, secondValue, fourthColor, fifthColor, firstFlag,
                    thirdValue, fourthValue, sixthColor, content, language, onSecondAction, text, secondFlag, composer,
                    updatedFlags)
            }
        }
    }
}
