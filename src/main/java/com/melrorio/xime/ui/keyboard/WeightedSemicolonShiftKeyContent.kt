/*
 * Lays out a weighted semicolon key whose inner content is a shift/caps key. The outer invoke
 * checks the weight, builds a weight modifier and wraps a fresh ShiftCapsKeyContent as a
 * composable lambda. It then passes the states, swipe handlers and that lambda to
 * SemicolonShiftKey_Yn8c6vE. The inner invoke reads the current shift mode from shiftSlot, picks
 * labels from showSecondary and showAlternate, and calls ShiftCapsKeyButton_GoKF4iM; both levels
 * share one weight modifier, to which the inner one adds full height.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.internal.throwIllegalArgumentException
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

class WeightedSemicolonShiftKeyContent(
    val weight: Float,
    val shiftModeState: State<ShiftMode>,
    val capsState: State<*>,
    val onLeftSwipe: (Offset) -> Unit,
    val onRightSwipe: (Offset) -> Unit,
    val keyColor: Long,
    val textColor: Long,
    val enabled: Boolean,
    val minSize: Float,
    val maxSize: Float,
    val viewModel: KeyboardViewModel,
    val uiState: KeyboardUiState,
    val accentTint: Long,
    val onLongPress: () -> Unit,
    val showSecondary: Boolean,
    val shiftHighlight: State<Boolean>?,
    val shiftSlot: MutableState<ShiftMode>,
    val showAlternate: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        // The body runs unless the low two bits of changed equal 2 and the composer allows
        // skipping.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // The weight must be strictly positive: 0 or a negative value throws
            // IllegalArgumentException, and so does NaN, since NaN > 0 is false.
            if (!(weight > 0.0f)) {
                throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            // A weight above Float.MAX_VALUE, which can only be positive infinity, is clamped to
            // Float.MAX_VALUE; fill is true, so the key must fill its whole allotted share.
            val modifier = LayoutWeightElement(if (weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true)

            // The shift/caps key rendered inside the semicolon-shift key slot
            val content = rememberComposableLambda(
                143028311,
                ShiftCapsKeyContent(
                    viewModel,
                    onLeftSwipe,
                    onRightSwipe,
                    keyColor,
                    textColor,
                    uiState,
                    accentTint,
                    modifier,
                    enabled,
                    minSize,
                    maxSize,
                    onLongPress,
                    showSecondary,
                    shiftHighlight,
                    shiftSlot,
                    showAlternate
                ),
                gapComposer
            )

            // The same weight modifier goes to the outer key and into the inner content; the outer
            // call passes 0 as its flags.
            SemicolonShiftKey_Yn8c6vE(
                shiftModeState,
                capsState,
                onLeftSwipe,
                onRightSwipe,
                keyColor,
                textColor,
                modifier,
                enabled,
                minSize,
                maxSize,
                content,
                gapComposer,
                0
            )
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}

class ShiftCapsKeyContent(
    val viewModel: KeyboardViewModel,
    val onLeftSwipe: (Offset) -> Unit,
    val onRightSwipe: (Offset) -> Unit,
    val keyColor: Long,
    val textColor: Long,
    val uiState: KeyboardUiState,
    val accentTint: Long,
    val modifier: Modifier,
    val enabled: Boolean,
    val minSize: Float,
    val maxSize: Float,
    val onLongPress: () -> Unit,
    val showSecondary: Boolean,
    val shiftHighlight: State<Boolean>?,
    val shiftSlot: MutableState<ShiftMode>,
    val showAlternate: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // Reading shiftSlot.value during composition makes this content re-run whenever the
            // shift mode changes.
            val shiftMode = shiftSlot.value
            // The accent color is chosen from the current theme id and the dark-theme flag.
            val accentColor = KeyboardThemes.getAccentColor_WaAFU9c(uiState.themeId, uiState.isDarkTheme)
            val keyModifier = modifier.fillMaxHeight(1.0f)
            // With showSecondary the main label is "分词"; otherwise it is an apostrophe.
            val primary = if (showSecondary) "分词" else "'"
            val highlight = shiftHighlight
            val secondary: Function0<*>?
            if (showSecondary && highlight != null) {
                gapComposer.startReplaceGroup(350028132)
                val invalid = gapComposer.changed(highlight)
                var remembered = gapComposer.rememberedValue()
                if (invalid || remembered === Composer.Empty) {
                    // The getter reads highlight.value when it is called, so the button sees the
                    // current value rather than the one at composition; it is rebuilt when
                    // highlight differs by equality.
                    remembered = { highlight.value }
                    gapComposer.updateRememberedValue(remembered)
                }
                secondary = remembered as Function0<*>
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(350163942)
                gapComposer.end(false)
                secondary = null
            }
            // Both corner labels appear only with showAlternate and are null otherwise.
            val cornerBr = if (showAlternate) "-" else null
            val bottomRight = if (showAlternate) "ー" else null

            // keyModifier adds fillMaxHeight to the shared weight modifier, and the constant 8 is
            // passed as the flags.
            ShiftCapsKeyButton_GoKF4iM(
                viewModel,
                shiftMode,
                onLeftSwipe,
                onRightSwipe,
                keyColor,
                textColor,
                accentColor,
                accentTint,
                keyModifier,
                enabled,
                minSize,
                maxSize,
                onLongPress,
                primary,
                secondary,
                cornerBr,
                bottomRight,
                gapComposer,
                8
            )
        } else {
            // When skipped, the previously emitted button and the remembered getter are kept.
            gapComposer.skipToGroupEnd()
        }
    }
}
