/*
 * Draws one kana key with its corner radius and visual padding supplied through composition
 * locals. It passes the actual drawing to a JapaneseKanaKeyboardLayoutLambda3 built from the
 * caller's modifier and the values stored here. Only the modifier comes in at call time, so one
 * instance always draws a key with the same colors, callbacks, label and state. cornerRadius is
 * read as dp. paddingStart sets the horizontal padding and paddingEnd sets the vertical padding,
 * not the start and end sides.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class JapaneseKanaKeyboardLayoutLambda1(
    private val cornerRadius: Float,
    private val paddingStart: Dp?,
    private val paddingEnd: Dp?,
    private val slideTargets: ShiftSlideTargets,
    private val dragSpace: KeyDragSpace,
    private val backgroundColor: Long,
    private val onKeyClick: ((String) -> Unit)?,
    private val pressedColor: Long,
    private val isPressed: Boolean,
    private val onKeyLongClick: ((String) -> Unit)?,
    private val labelColor: Long,
    private val secondaryLabelColor: Long,
    private val onKeyHold: ((String) -> Unit)?,
    private val isEnabled: Boolean,
    private val paddingX: Float,
    private val paddingY: Float,
    private val hintColor: Long,
    private val hintPressedColor: Long,
    private val onHint: ((String) -> Unit)?,
    private val isSelected: Boolean,
    private val label: String
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Missing paddings fall back to 2 dp on each axis
        val horizontal = paddingStart?.value ?: 2f
        // paddingEnd controls vertical padding: with paddingStart 4.dp and paddingEnd null, the
        // result is horizontal 4.dp and vertical 2.dp.
        val vertical = paddingEnd?.value ?: 2f
        // This object is created again on every composition because it is not wrapped in remember.
        val lambda3 = JapaneseKanaKeyboardLayoutLambda3(
            modifier,
            slideTargets,
            dragSpace,
            backgroundColor,
            onKeyClick,
            pressedColor,
            isPressed,
            onKeyLongClick,
            labelColor,
            secondaryLabelColor,
            onKeyHold,
            isEnabled,
            paddingX,
            paddingY,
            hintColor,
            hintPressedColor,
            onHint,
            isSelected,
            label
        )
        // Locals provided here reach only content composed inside this block, so lambda3 has to
        // run within it to see the radius and padding.
        CompositionLocalProvider(
            LocalKeyCornerRadius provides cornerRadius.dp,
            LocalKeyVisualPadding provides PaddingValues(
                horizontal = horizontal.dp,
                vertical = vertical.dp
            )
        ) {
            lambda3()
        }
    }
}
