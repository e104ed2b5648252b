/*
 * Adapts onChoice into a String callback: the input string is ignored, and both variants call
 * onChoice with no argument.
 */
package com.melrorio.xime.ui.keyboard

class JapaneseKanaKeyboardLayoutExternalSyntheticLambda56(
    @JvmField val onChoice: JapaneseKanaKeyboardLayoutExternalSyntheticLambda63,
    @JvmField val variant: Int,
) : (String) -> Unit {

    override fun invoke(input: String) {
        when (variant) {
            0 -> onChoice.invoke()
            else -> onChoice.invoke()
        }
    }
}
