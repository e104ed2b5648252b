/*
 * Turns a weight into a fill-enabled layout weight modifier and composes the semicolon/shift key.
 * The key's content is the shift caps button built by KeyboardLayoutLambda75 with the same
 * modifier and callbacks.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

class KeyboardLayoutLambda70(
    private val weight: Float,
    private val stateA: State<String?>?,
    private val stateB: State<String?>?,
    private val onFirst: (KeyAction) -> Unit,
    private val onSecond: (KeyAction) -> Unit,
    private val colorA: Color,
    private val colorB: Color,
    private val flagA: Boolean,
    private val sizeA: Float,
    private val sizeB: Float,
    private val viewModel: KeyboardViewModel,
    private val uiState: KeyboardUiState,
    private val colorC: Color,
    private val onLongPress: (() -> Unit)?,
    private val segmentMode: Boolean,
    private val labelState: State<String?>?,
    private val shiftModeState: MutableState<ShiftMode>,
    private val longVowelMode: Boolean
) {
    @Composable
    operator fun invoke() {
        val value = weight
        // Zero, negative and NaN weights all fail here with IllegalArgumentException, since NaN >
        // 0 is false.
        require(value > 0f) { "invalid weight; must be greater than zero" }
        // Only positive infinity passes the check and exceeds Float.MAX_VALUE, so it is clamped to
        // the largest finite weight.
        val clampedWeight = if (value > Float.MAX_VALUE) Float.MAX_VALUE else value
        // The true flag makes the item fill its weighted share, as Modifier.weight(fill = true)
        // does.
        val weightModifier = LayoutWeightElement(clampedWeight, true)
        SemicolonShiftKey(stateA, stateB, onFirst, onSecond, colorA, colorB, weightModifier, flagA, sizeA, sizeB) {
            KeyboardLayoutLambda75(
                viewModel, onFirst, onSecond, colorA, colorB, uiState, colorC, weightModifier, flagA, sizeA,
                sizeB, onLongPress, segmentMode, labelState, shiftModeState, longVowelMode
            )()
        }
    }
}
