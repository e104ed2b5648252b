/*
 * Builds the body that lays out handwriting keys under a given modifier. It takes the corner
 * radius from keyConfig and optional padding values from keyPadding, then publishes them through
 * LocalKeyCornerRadius and LocalKeyVisualPadding. Inside those locals it renders a
 * HandwritingKeyboardLayoutKtExternalSyntheticLambda5 built from the remaining captured values and
 * the incoming modifier, so nested content sees both locals. When the composer reports that
 * nothing needs to run, the whole group is skipped.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.KeyboardKeyConfig

class HandwritingKeyboardLayoutKtExternalSyntheticLambda1(
    val keyConfig: KeyboardKeyConfig,
    val keyPadding: Pair<Float?, Float?>,
    val firstColor: Long,
    val onInput: Function1<Any?, Unit>,
    val onAction: Function0<Unit>,
    val onSecondInput: Function1<Any?, Unit>,
    val onThirdInput: Function1<Any?, Unit>,
    val onFourthInput: Function1<Any?, Unit>,
    val language: InputLanguage,
    val script: HandwritingTemplates.Script,
    val secondColor: Long,
    val secondLanguage: InputLanguage,
    val firstValue: Int,
    val flag: Boolean,
    val secondValue: Int,
    val thirdValue: Int,
    val fourthValue: Int,
    val thirdColor: Long,
    val fourthColor: Long,
    val fifthColor: Long,
    val firstList: List<Any?>,
    val sixthColor: Long,
    val content: ComposableLambdaImpl,
    val secondList: List<Any?>
) : Function3<Modifier, Composer, Int, Unit> {

    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        var intValue = changed
        // When the bits masked by 6 are clear, the modifier's own change state is folded in: 4 if
        // the composer reports a change, otherwise 2. For example, changed=0 with an unchanged
        // modifier gives intValue=2.
        if ((intValue and 6) == 0) {
            intValue = intValue or (if ((composer as GapComposer).changed(modifier)) 4 else 2)
        }
        // z is false only when the bits masked by 0x13 equal exactly 18. With intValue=2 the
        // masked value is 2, so z is true. shouldExecute uses z together with the low bit i.
        val z = (intValue and 0x13) != 18
        val i = intValue and 1
        val composer1 = composer as GapComposer
        if (composer1.shouldExecute(i, z)) {
            val f = keyConfig.cornerRadius
            val value = LocalKeyCornerRadius provides Dp(f)
            val pair = keyPadding
            val first = pair.first
            // Key padding falls back to 2 when a side is not configured
            var f1 = 2.0f
            val floatValue: Float
            if (first != null) {
                floatValue = first
            } else {
                floatValue = 2.0f
            }
            // The second value is read independently of the first. So Pair(null, 5f) gives 2dp for
            // start and end and 5dp for top and bottom.
            val second = pair.second
            if (second != null) {
                f1 = second
            }
            val lambda = HandwritingKeyboardLayoutKtExternalSyntheticLambda5(firstColor, onInput, onAction,
                onSecondInput, onThirdInput, onFourthInput, language, script, secondColor, secondLanguage, firstValue,
                modifier, flag, secondValue, thirdValue, fourthValue, thirdColor, fourthColor, fifthColor, firstList,
                sixthColor, content, secondList)
            // Start and end take the first padding value, and top and bottom take the second.
            // rememberComposableLambda keeps the body lambda under a fixed key across
            // recompositions.
            CompositionLocalProvider(arrayOf<ProvidedValue<*>>(value,
                    LocalKeyVisualPadding provides PaddingValues(Dp(floatValue), Dp(f1), Dp(floatValue), Dp(f1))),
                rememberComposableLambda(-243314880, lambda, composer1), composer1, 48)
        } else {
            // Skipping leaves the content emitted earlier in place, without reading keyConfig or
            // keyPadding again.
            composer1.skipToGroupEnd()
        }
    }
}
