/*
 * Lays out one keyboard inside a BoxWithConstraints scope. It measures the box, works out the
 * split gap and gutter, and adjusts the input preferences for Chinese uppercase labels. It then
 * publishes those values through composition locals before invoking KeyboardLayoutLambda9, so
 * every key composed below sees them.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode

class KeyboardLayoutLambda7(
    private val state: KeyboardUiState,
    private val split: Boolean,
    private val gap: Float?,
    private val trailingGap: Float?,
    private val keyHints: Map<SwipeDirection, String?>?,
    private val noChineseUppercase: Boolean,
    private val keyItems: List<KeyItem>,
    private val showHints: Boolean,
    private val weight: Float,
    private val customLayout: CustomKeyboardLayout?,
    private val viewModel: KeyboardViewModel,
    private val showPopup: Boolean,
    private val compactMode: Boolean,
    private val callbacks: KeyboardCallbacks,
    private val onKey: (KeyAction) -> Unit,
    private val landscape: Boolean,
    private val geometry: LetterGeometry,
    private val longVowelKey: JapaneseLongVowelKey?,
    private val shiftState: MutableState<ShiftMode>,
    private val extraKeys: List<KeyItem?>,
    private val hasExtra: Boolean,
    private val heightState: State<Float?>,
    private val widthState: State<Float?>,
    private val onLongPress: (() -> Unit)?,
    private val segmentMode: Boolean,
    private val labelState: State<String?>?,
    private val longVowelMode: Boolean,
    private val inputPreferences: KeyboardInputPreferences
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val gutter = SplitKeyboardGeometry.gutterDp(state.isFloatingMode)
        val maxHeight = scope.maxHeight.value
        // An unsplit keyboard always gets a zero gap. Only a split one asks SplitKeyboardGeometry,
        // passing the box width as a plain dp number.
        val resolvedGap = if (split) {
            SplitKeyboardGeometry.resolvedGap(gap, scope.maxWidth.value, gutter, trailingGap)
        } else {
            0.0f
        }
        // The gap fraction is scaled by the box width, in the same dp units as maxWidth: a 400 dp
        // box with a 0.05 gap gives 20.
        val gapPx = scope.maxWidth.value * resolvedGap
        val preferences = LocalKeyboardInputPreferences.current
        // In the expression below, && binds tighter than ||, so an explicit uppercaseKeyLabels
        // setting wins in any language. Otherwise all three Chinese conditions must hold: for
        // example, Chinese labels on, no override and language CHINESE give true, while any other
        // language gives false.
        val profile = state.inputProfile
        // 中文输入且开启了中文大写键面时，字母键面也显示为大写。
        val adjustedPreferences = preferences.copy(
            uppercaseKeyLabels = preferences.uppercaseKeyLabels ||
                preferences.chineseUppercaseKeyLabels && !noChineseUppercase &&
                profile.language == InputLanguage.CHINESE
        )
        // Explicit width stays on if an outer provider already set it, so split can only turn it
        // on, never off.
        CompositionLocalProvider(
            LocalKeyboardExplicitWidth provides (LocalKeyboardExplicitWidth.current || split),
            LocalDoublePinyinKeyHints provides keyHints,
            LocalKeyboardInputPreferences provides adjustedPreferences
        ) {
            // Both the constructor's preferences and the adjusted copy are passed on, and the new
            // object is invoked at once inside the provider block.
            KeyboardLayoutLambda9(
                keyItems, showHints, weight, split, scope, resolvedGap, gutter, state, customLayout,
                trailingGap, noChineseUppercase, viewModel, showPopup, compactMode, callbacks, onKey,
                landscape, geometry, longVowelKey, shiftState, maxHeight, extraKeys, hasExtra, gapPx,
                heightState, widthState, onLongPress, segmentMode, labelState, longVowelMode,
                inputPreferences, adjustedPreferences
            )()
        }
    }
}
