/*
 * Composes the shift caps key button, picking its label, accent colour and optional long-vowel
 * labels from the current mode flags and UI state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

class KeyboardLayoutLambda75(
    private val viewModel: KeyboardViewModel,
    private val onFirst: ((KeyAction) -> Unit)?,
    private val onSecond: ((KeyAction) -> Unit)?,
    private val colorA: Color,
    private val colorB: Color,
    private val uiState: KeyboardUiState,
    private val colorC: Color,
    private val modifier: Modifier,
    private val flagA: Boolean,
    private val sizeA: Float,
    private val sizeB: Float,
    private val onLongPress: (() -> Unit)?,
    private val segmentMode: Boolean,
    private val labelState: State<String?>?,
    private val shiftModeState: MutableState<ShiftMode>,
    private val longVowelMode: Boolean
) {
    @Composable
    operator fun invoke() {
        // Reading the state here makes this composable recompose whenever the shift mode changes.
        val shiftMode = shiftModeState.value
        val accentColor = KeyboardThemes.getAccentColor(uiState.themeId, uiState.isDarkTheme)
        val fillModifier = modifier.fillMaxHeight(1.0f)
        // Segment mode shows the fixed 分词 label; otherwise the key shows an apostrophe.
        val label = if (segmentMode) "分词" else "'"
        // 延迟读取状态，避免状态变化时重组整个按键。
        val labelProvider: (() -> String?)? = if (segmentMode && labelState != null) {
            // Keyed on labelState, the same lambda instance survives recompositions until a
            // different state object arrives.
            remember(labelState) { { labelState.value } }
        } else {
            null
        }
        // Both extra labels are null unless long-vowel mode is on, in which case they are the
        // hyphen and the long-vowel mark.
        val secondary = if (longVowelMode) "-" else null
        val tertiary = if (longVowelMode) "ー" else null
        ShiftCapsKeyButton(viewModel, shiftMode, onFirst, onSecond, colorA, colorB, accentColor, colorC, fillModifier, flagA, sizeA, sizeB, onLongPress, label, labelProvider, secondary, tertiary)
    }
}
